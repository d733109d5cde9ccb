/*
 * Shows banners as rows that display either an image or a text, and opens a banner's click URL on
 * a row tap. getView first makes both views visible, then hides the text when it is empty and
 * loads the image with a club placeholder, and hides the image when its URL is empty and shows the
 * text. Tapping a row sends an ACTION_VIEW intent for the click URL of the banner at that
 * position.
 */
package vn.beldano.fungoal.view.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.List;

import vn.beldano.fungoal.R;
import vn.beldano.fungoal.network.ImageLoader;
import vn.beldano.fungoal.object.Banner;

public class BannerAdapter extends BaseAdapter{
	private Context mContext;
	private List<Banner> mBanners;
	private ImageLoader mImageLoader;
	private LayoutInflater mInflater;  
	private Activity mActivity;
	public BannerAdapter(Activity c ,List<Banner> banners) {
		mContext = c;
		mActivity = c; 
		mBanners = banners;
		mImageLoader = ImageLoader.getInstance(mContext);
		this.mInflater = LayoutInflater.from(c);  
	}	
	
	@Override
	public int getCount() {
		return mBanners.size();
	}
	
	@Override
	public Object getItem(int position) {
		// No item objects or ids are exposed; rows are reached only by position through getView.
		return null;
	}
	
	@Override
	public long getItemId(int position) {		
		return 0;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) { 
		ViewHolder holder;
		final int pos = position;
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.view_listview_row_banner,
					null);
			
			holder = new ViewHolder();
			holder.bannerImg = (ImageView) convertView.findViewById(R.id.banner_img);
			holder.bannerTxt = (TextView) convertView.findViewById(R.id.banner_txt);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}	
		// Both views are reset because a recycled row may have had one of them hidden by an
		// earlier banner.
		holder.bannerImg.setVisibility(View.VISIBLE);
		holder.bannerTxt.setVisibility(View.VISIBLE);
		// getText and getImageUrl must not be null, since equals is called on them directly.
		if(mBanners.get(position).getText().equals("")){
			
			holder.bannerTxt.setVisibility(View.GONE);
			mImageLoader.DisplayImage(mBanners.get(position).getImageUrl(),
					mActivity, holder.bannerImg, R.drawable.ic_club_default);
		} 
		if(mBanners.get(position).getImageUrl().equals("")){
			holder.bannerImg.setVisibility(View.GONE);
			holder.bannerTxt.setText(mBanners.get(position).getText());
		}
		
		convertView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// pos fixes the banner index for this row, so the tap opens the URL of the banner
				// bound at this call.
				Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(mBanners.get(pos).getClickUrl ()));
				mActivity.startActivity(browserIntent);
			}
		});
		return convertView;
	}
	
	class ViewHolder {
		ImageView bannerImg;
		TextView bannerTxt;
	}
}
