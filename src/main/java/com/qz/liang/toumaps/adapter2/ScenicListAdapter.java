/*
 * Lists scenic spots, each row showing a cover image, name, description and collect toggle, and
 * acts as both click listener and database callback for those rows. getView binds a Session item
 * and stores the row holder as tag on the map and collect views so onClick can find the item.
 * Clicking the collect icon flips the item's collected flag and icon at once, then starts a
 * DbWorkerThread with a CollectMessage. onExecute writes the change through CollectionDao, and
 * onComplete shows a toast and posts the new state to the server. Clicking without a stored
 * account opens the login screen instead.
 */
package com.qz.liang.toumaps.adapter2;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.Toast;

import com.nostra13.universalimageloader.core.ImageLoader;
import com.qz.liang.toumaps.R;
import com.qz.liang.toumaps.activity.account.LoginActivity;
import com.qz.liang.toumaps.activity.travel.MapActivity;
import com.qz.liang.toumaps.entity.chat.CollectRecord;
import com.qz.liang.toumaps.entity.collect.CollectMessage;
import com.qz.liang.toumaps.entity.option.ScenicDetail;
import com.qz.liang.toumaps.entity.option.Session;
import com.qz.liang.toumaps.entity.UserInfo;
import com.qz.liang.toumaps.util.AppPreferences;
import com.qz.liang.toumaps.util.ImageOptionsHolder;
import com.qz.liang.toumaps.util.database.BaseDao;
import com.qz.liang.toumaps.util.database.CollectionDao;
import com.qz.liang.toumaps.util.database.DbTaskCallback;
import com.qz.liang.toumaps.util.database.DbWorkerThread;
import com.qz.liang.toumaps.util.http.HttpPoster;
import com.qz.liang.toumaps.widget.dialog.ToastUtil;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.message.BasicNameValuePair;

public class ScenicListAdapter extends BaseAdapter implements OnClickListener, DbTaskCallback{
	
	// The parent activity
	private Activity          activity   = null;
	// The data items
	private List              items      = new ArrayList();
	// The image loader
	private ImageLoader       imageLoader = ImageLoader.getInstance();
	// The collection database access
	private CollectionDao 	  collectionDao = null;
	// The current user
	private UserInfo          user        = null;
	// The http poster
	private HttpPoster        httpPoster  = new HttpPoster();
	
	public ScenicListAdapter( Activity act)
	{
		activity = act;
		
		// get the user
		AppPreferences pref = new AppPreferences(act);
		// The account is read once here; onClick reads it again while it is still null, so a login
		// after construction is picked up on the next click.
		user = pref.getAccount();
		
		collectionDao = new CollectionDao(act);
	}
	
	/**
	 * Returns null for an index outside 0..size-1 instead of throwing.
	 */
	public Session getScenicItem( int index )
	{
		if( index >=0 && index < items.size() )
			return (Session)items.get(index);
		return null;
	}
	
	/**
	 * Runs the database side of a toggle: action 3, sent when the item was not yet collected,
	 * inserts a CollectRecord, and action 1 removes the account's record for that scenic id; any
	 * other action does nothing.
	 */
	@Override
	public void onExecute( BaseDao dao, Object param ) 
	{
		CollectMessage msg = (CollectMessage)param;
		switch( msg.getAction() )
		{
		case 3:   {
			CollectRecord cRec = new CollectRecord(0, msg.getAccount(), msg.getScenicId());
			collectionDao.addCollection(cRec);						
		} break;
		
		case 1:   {
			collectionDao.removeCollection(msg.getAccount(), msg.getScenicId());
		} break;
		
		default:  
			break;
		}
	}
	
	/**
	 * Keeps a reference to the caller's list rather than copying it, so changes the caller makes
	 * to that list show up on the next redraw.
	 */
	public void setScenics( List scenics )
	{
		items = scenics;
		notifyDataSetChanged();
	}
	
	/**
	 * Follows onExecute for the same message: it toasts the result and posts the account key,
	 * scenic id and isCollect flag (1 for a new collection, 0 for a removal) to the collect
	 * endpoint. It needs user to be set, which onClick checks before starting the thread.
	 */
	@Override
	public void onComplete( BaseDao dao, Object param ) 
	{
		final CollectMessage msg = (CollectMessage)param;
		switch( msg.getAction() )
		{
		case 3:   {
			ToastUtil.showToast(activity, activity.getString(R.string.collected), Toast.LENGTH_SHORT);
			
			// send to server to register
		    List values = new ArrayList();
		    values.add(new BasicNameValuePair("key", user.getKey()));
		    values.add(new BasicNameValuePair("id", String.valueOf(msg.getScenicId())));
		    values.add(new BasicNameValuePair("isCollect", String.valueOf(1)));
			
			final String cltUrl = "https://server.travelguide.example/app/phone/scenic/collect";
			httpPoster.post(cltUrl, values);
		} break;
		
		case 1:   {
			ToastUtil.showToast(activity, activity.getString(R.string.msg_del_collection), Toast.LENGTH_SHORT);
			
			// send to server to register
		    List values = new ArrayList();
		    values.add(new BasicNameValuePair("key", user.getKey()));
		    values.add(new BasicNameValuePair("id", String.valueOf(msg.getScenicId())));
		    values.add(new BasicNameValuePair("isCollect", String.valueOf(0)));
			
			final String cltUrl = "https://server.travelguide.example/app/phone/scenic/collect";
			httpPoster.post(cltUrl, values);
		} break;
		
		default:  
			break;
		}		
	}
	
	@Override
	public int getCount() 
	{
		return items.size();
	}

	@Override
	public Object getItem(int position) 
	{
		return position;
	}

	@Override
	public long getItemId(int position) 
	{
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) 
	{
		ScenicListHolder holder = null;
		
		if( convertView == null )
		{
			holder     = new ScenicListHolder(this);
			convertView = View.inflate(activity, R.layout.adapter_scenic_list, null);
			convertView.setTag(holder);
			
			holder.coverView  = (ImageView)convertView.findViewById(R.id.ivImg);
			holder.nameView   = (TextView)convertView.findViewById(R.id.tv_name);
			holder.descView   = (TextView)convertView.findViewById(R.id.tv_desc);
			holder.collectView = (ImageView)convertView.findViewById(R.id.iv_coll);
			holder.progressBar = (ProgressBar)convertView.findViewById(R.id.probar);
			// Listeners are attached only when a row is inflated; the tags are refreshed on every
			// bind below, so a recycled row points at its current item.
			holder.progressBar.setOnClickListener(this);
			holder.collectView.setOnClickListener(this);
		}
		else
		{
			holder     = (ScenicListHolder)convertView.getTag();
		}
		
		Session sir = (Session)items.get(position);
		ScenicDetail scenic = sir.getTarget();
		holder.scenic = sir;
		// Both clickable views carry the holder, letting onClick reach the Session bound to this
		// row.
		holder.progressBar.setTag(holder);
		holder.collectView.setTag(holder);
		
		final String imgUrl = "http://server.travelguide.example/app/uploadFile/scenicCoverImg/" + scenic.getCoverImg();

		// display the image
		imageLoader.displayImage( imgUrl, holder.coverView, ImageOptionsHolder.getDisplayOptions() );
		
		// display the name and desc
		holder.nameView.setText(scenic.getName());
		holder.descView.setText(scenic.getDesc());
		
		// The icon reflects the item's collected flag, which onClick flips locally before the
		// database write finishes.
		holder.collectView.setImageResource(scenic.isCollected()?R.drawable.ic_collection_f:R.drawable.ic_collection);
		
		return convertView;
	}

	@Override
	public void onClick( View v )
	{
		if( user == null )
		{
			AppPreferences pref = new AppPreferences(activity);
			user = pref.getAccount();
		}
		
		// Without an account no action runs; the login screen is opened for a result with request
		// code 101.
		if( user == null )
		{
			final Intent intent = new Intent( activity, LoginActivity.class );
			activity.startActivityForResult(intent, 101);
		}
		else
		{
			ScenicListHolder holder = (ScenicListHolder)v.getTag();
			ScenicDetail scenic = holder.scenic.getTarget();
			switch( v.getId() )
			{
			// The map view receives the scenic id and coordinates as extras.
			case R.id.probar:   {
				Intent intent = new Intent( activity, MapActivity.class );
				intent.putExtra("scenic_id", scenic.getId());
				intent.putExtra("lat", scenic.getLat());
				intent.putExtra("lng", scenic.getLng());
				
				activity.startActivity(intent);
				
			} break;
			
			case R.id.iv_coll:  {
				
				if( user == null )
				{
					ToastUtil.showToast(activity, activity.getString(R.string.msg_please_login), Toast.LENGTH_SHORT);
					return;
				}
				
				// The action is chosen from the state before the flip: a collected item sends
				// action 1, otherwise action 3.
				CollectMessage msg = scenic.isCollected() ? 
						new CollectMessage(scenic.getId(), 1, user.getAccount(), "") :
						new CollectMessage(scenic.getId(), 3, user.getAccount(), "");
				scenic.setCollected(!scenic.isCollected());
				// The icon is loaded through the image loader as a drawable URI built from the
				// resource id.
				final String imgUrl = "drawable://"+(scenic.isCollected()?R.drawable.ic_collection_f:R.drawable.ic_collection);

				// display the image
				imageLoader.displayImage( imgUrl, holder.collectView);	
				
				// Registering this adapter as listener ties the message to its DbTaskCallback
				// methods.
				DbWorkerThread thread = new DbWorkerThread( null, msg );
				thread.setListener( this );
				thread.start();
				
			} break;
			
			default:
				break;
			}
		}		
	}
	
}
