/*
 * Lists Server rows for an AnDroidScanner screen. add and clear change the owned list and refresh
 * the view. getView reuses row views through a ViewHolder, gives the server the activity reports
 * as current a translucent white background, and shows the SelectedView marker on the row chosen
 * with setSelected. getServer returns the live list, so changes made through it do not notify the
 * view.
 */
package at.lorvavik.server;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

public class ServerListAdapter extends BaseAdapter  {
	
	private List<Server> items = new ArrayList<Server>();
	private Context context;
	private LayoutInflater inflater = null;
	/**
	 * -1 means no row shows the marker. setSelected sets it and redraws.
	 */
	private int selected = -1;
	private AnDroidScanner activity;
	
	
	
	public ServerListAdapter(AnDroidScanner screen) {
		inflater =(LayoutInflater)screen.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.context = screen;
		this.activity = screen;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup viewGroup) {
		View vi = convertView;    
	    ViewHolder holder;
	    
	    // A holder is built only when a row is newly inflated and is stored as its tag. Recycled
	    // rows find their views through that tag.
	    if(convertView == null) {
	        vi = inflater.inflate(R.layout.server_row, null);
	         
	        holder = new ViewHolder();
	        holder.name = (TextView) vi.findViewById(R.id.name);
	        holder.ip = (TextView) vi.findViewById(R.id.ip);
	        holder.port = (TextView) vi.findViewById(R.id.port);
	        holder.icon = (ImageView) vi.findViewById(R.id.icon);
	        holder.background = (LinearLayout) vi.findViewById(R.id.background);
	        holder.selected = (SelectedView) vi.findViewById(R.id.selected);
	        holder.test = (LinearLayout) vi.findViewById(R.id.test);
	        vi.setTag(holder);
	    }
	    else {
	        holder = (ViewHolder) vi.getTag();
	    }

	    Server s = items.get(position);
	    
        holder.name.setText(s.getName());
        holder.ip.setText(s.getIP());
        // The UDP port is added only when the activity reports UDP, for example "8655/8755",
        // otherwise "8655".
        holder.port.setText(s.getPortTCP()
        				+ ((this.activity.hasUDP()) ?  "/" + s.getPortUDP() : ""));
        
        if (s.isBluetooth()) {
        	holder.icon.setImageResource(R.drawable.icon_server_bluetooth);
        } else {
        	holder.icon.setImageResource(R.drawable.icon_server_wifi);
        }
        
        // Whether this server is the current one is decided by the activity, not by this adapter.
        if (activity.isServerSelected(s)) {
        	 holder.background.setBackgroundColor(context.getResources().getColor(R.color.WHITE_TRANS));
        } else {
	        holder.background.setBackgroundColor(Color.TRANSPARENT);
        }
        
        holder.name.setTextColor(Color.WHITE);
	    // Both branches set visibility on every bind because rows are recycled. Otherwise a marker
	    // from an earlier position would remain.
	    if (selected == position) {
	    	holder.selected.setColor(Color.BLACK);
	        holder.selected.setVisibility(View.VISIBLE);
	    } else {
	    	holder.selected.setVisibility(View.INVISIBLE);
	    }
	    holder.test.setVisibility(View.GONE);
	   
	    return vi;
	}

	@Override
	public int getCount() {
		return items.size();
	}

	/**
	 * An out-of-range position gives null instead of throwing.
	 */
	@Override
	public Server getItem(int pos) {
		Server server = null;
		try {
			server = items.get(pos);
		}catch (Exception e) {}
		return server;
	}

	@Override
	public long getItemId(int pos) {
		// The id is the list position, not the server's database id.
		return pos;
	}

	public void setSelected(int position) {
		this.selected = position;
		this.notifyDataSetChanged();		
	}
	
	public void clear() {
		this.items.clear();
		this.notifyDataSetChanged();
	}
	
	public void add(Server s) {
		this.items.add(s);
		this.notifyDataSetChanged();
	}

	/**
	 * Uses Server.equals, so it matches on name and IP only.
	 */
	public boolean contains(Server s) {
		return this.items.contains(s);
	}


	public List<Server> getServer() {
		return this.items;
	}
	
	
	public class ViewHolder {
	    public TextView name;
	    public TextView ip;
	    public TextView port;
	    public ImageView icon;
	    public LinearLayout background;
	    public SelectedView selected;
	    public LinearLayout test;
	}

}
