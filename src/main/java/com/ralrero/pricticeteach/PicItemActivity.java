/*
 * Shows a list of pictures in a swipeable pager that opens at IMAGE_POSITION; each page is an
 * ImageView filled by the shared ImageLoader. With isDelete set, the delete button removes the
 * page on screen from the list and returns the rest as "files" with RESULT_OK. AddDiaryActivity
 * hands that result to its picture view.
 */
package com.ralrero.pricticeteach;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;

/**
 * 说明：查看图片，左右滑动切换；isDelete 时可删除当前图片，返回剩余图片路径 files
 *
 */
public class PicItemActivity extends BaseActivity implements OnClickListener{
	
	/** 网络地址或本地文件路径*/
	private ArrayList<String> imgurls;
	
	private ViewPager vp_pics;
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_pic_item);
		setTitle("查看图片");
		
		// PicAdapter reads this list directly, so it must be loaded before setAdapter.
		imgurls = getIntent().getStringArrayListExtra("imgurls");
		vp_pics = (ViewPager) findViewById(R.id.vp_pics);
		vp_pics.setAdapter(new PicAdapter());
		// Set after the adapter so the index refers to its pages; a missing extra opens the first
		// page.
		vp_pics.setCurrentItem(getIntent().getIntExtra("IMAGE_POSITION", 0));
		
		if(getIntent().getBooleanExtra("isDelete", false)){
			View bt_delete = findViewById(R.id.bt_delete);
			bt_delete.setVisibility(View.VISIBLE);
			bt_delete.setOnClickListener(this);
		}
	}

	/** 删除当前图片，把剩余的图片路径返回*/
	@Override
	public void onClick(View v) {
		// Removes by index, not by value. For example, with three paths and page 1 showing, the
		// first and third paths are returned.
		imgurls.remove(vp_pics.getCurrentItem());
		setResult(RESULT_OK, new Intent().putStringArrayListExtra("files", imgurls));
		finish();
	}
	
	class PicAdapter extends PagerAdapter{

		@Override
		public int getCount() {
			// Read on every call, so the count follows the list as it is.
			return imgurls.size();
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			// Each page's key object is its ImageView, as returned by instantiateItem.
			return view == object;
		}
		
		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			ImageView iv = new ImageView(PicItemActivity.this);
			String url = imgurls.get(position);
			// 本地文件以 file:// 加载
			ImageLoader.getInstance().displayImage(url.startsWith("http") ? url : "file://" + url, iv, ApplicationPT.getDisplayImageOptions());
			container.addView(iv);
			return iv;
		}
		
		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			// Drops the page view that the pager no longer keeps.
			container.removeView((View) object);
		}
		
	}

}
