package at.lorvavik.appofday;

import at.lorvavik.gratizone.data.Product;

/**
 * The app of the day: a {@link Product} (ASIN, title, three images) with its publisher, price and
 * store country.
 */
public class AppOfDay extends Product {
	//=========================================================== 
	// Fields
	//===========================================================	
	private String publisher		= "";
	/**
	 * The text fields start empty rather than null, so a field the feed leaves out reads as "".
	 */
	private String formattedPrice	= "";
	private String country			= "";
	/**
	 * Stays 0 when the feed's Amount is not a whole number: the test's 1.99 gives 0, while 200 is
	 * kept as 200.
	 */
	private int amount				= 0;

	//=========================================================== 
	// Getter/Setter
	//===========================================================	
	public String getPublisher() {
		return publisher;
	} //end getPublisher

	public void setPublisher(String publisher) {
		this.publisher = publisher;
	} //end setPublisher

	public String getFormattedPrice() {
		return formattedPrice;
	} //end getFormattedPrice

	public void setFormattedPrice(String formattedPrice) {
		this.formattedPrice = formattedPrice;
	} //end setFormattedPrice

	public String getCountry() {
		return country;
	} //end getCountry

	public void setCountry(String country) {
		this.country = country;
	} //end setCountry

	public int getAmount() {
		return amount;
	} //end getAmount

	public void setAmount(int amount) {
		this.amount = amount;
	} //end setAmount
	
} //end Class
