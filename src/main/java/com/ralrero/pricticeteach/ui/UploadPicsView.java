/*
 * Horizontal strip of six image slots for choosing up to six pictures. currentIndex marks the
 * first empty slot, which shows an add icon; tapping it opens a popup offering the camera or an
 * album picker. Tapping a filled slot opens PicItemActivity on the chosen pictures. These screens
 * are started on the hosting Activity with the request codes below, and their results come back
 * through onfinishCamera and onfinishPicture, which fill paths and advance currentIndex.
 */
package com.ralrero.pricticeteach.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.provider.MediaStore;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.Toast;

import com.ralrero.pricticeteach.PicItemActivity;
import com.ralrero.pricticeteach.R;
import com.ralrero.pricticeteach.utils.FileUtils;
import com.ralrero.pricticeteach.utils.ImageTools;
import com.ralrero.pricticeteach.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.Date;

public class UploadPicsView extends HorizontalScrollView {
	/**
	 * Request codes passed to startActivityForResult, so results from the camera, the album and
	 * the viewer can be told apart.
	 */
	public final static int TAKE_PICTURE 	= 100;
	public final static int CHOOSE_PICTURE = 101;
	public final static int EDIT_PICTURE 	= 102;
	
	private View rootview;
	private Context context;
	private String tempImgName;
	private PopupWindow pwExit = null;
	/**
	 * Slot views in display order; index i here matches index i in paths.
	 */
	private int[] img_IDs = new int[]{R.id.img1,R.id.img2,R.id.img3,R.id.img4,R.id.img5,R.id.img6};
	
	/**
	 * File path for each slot, filled from index 0 upward; empty slots hold null or "".
	 */
	public String[] paths = new String[6];
	/**
	 * Index of the slot that shows the add icon, from 0 to 6; 6 means all slots are filled and
	 * none shows the icon.
	 */
	private int currentIndex = 0;
	
	public UploadPicsView(Context context) {
		super(context);
		initUploadPicsView(context);
	}
	public UploadPicsView(Context context, AttributeSet attrs){
		super(context,attrs);
		initUploadPicsView(context);
	}
	@SuppressLint("NewApi")
	public UploadPicsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initUploadPicsView(context);
	}
	
	private void initUploadPicsView(Context context){
		this.context = context;
		LayoutInflater.from(context).inflate(R.layout.upload_pics, this,true);
		for(int i=0;i<img_IDs.length;i++){
			findViewById(img_IDs[i]).setOnClickListener(listener);
		}
	}
	
	/**
	 * The popup is anchored to this view, so it must be set before the first tap on the add slot.
	 */
	public void setRootview(View rootview) {
		this.rootview = rootview;
	}
	
	/**
	 * Returns the paths that StringUtil.isNull does not reject, in slot order.
	 */
	public ArrayList<String> getValidpath(){
		ArrayList<String> imgurls = new ArrayList<String>();
		for(int i=0;i<paths.length;i++){
			if(!StringUtil.isNull(paths[i])){
				imgurls.add(paths[i]);
			}
		}
		return imgurls;
	}
	
	private OnClickListener listener = new OnClickListener(){
		@Override
		public void onClick(View v) {
			switch (v.getId()) {
			case R.id.img1:{
				// The tapped slot is the add slot only when it equals currentIndex; the
				// currentIndex<6 check keeps img_IDs from being indexed at 6 once all slots are
				// full. Otherwise the slot holds a picture, and the viewer opens at its position.
				// That position equals the picture's index in getValidpath, because slots fill
				// from the first.
				if(currentIndex<6&&img_IDs[currentIndex] == R.id.img1){
					getPopup();
				}else{
					Intent in = new Intent(context,PicItemActivity.class);
					in.putStringArrayListExtra("imgurls", getValidpath());
					in.putExtra("IMAGE_POSITION", 0);
					in.putExtra("isDelete", true);
					((Activity)context).startActivityForResult(in, EDIT_PICTURE);
				}
				break;
			}
			case R.id.img2: {
				if(currentIndex<6&&img_IDs[currentIndex] == R.id.img2){
					getPopup();
				}else{
					Intent in = new Intent(context,PicItemActivity.class);
					in.putStringArrayListExtra("imgurls", getValidpath());
					in.putExtra("IMAGE_POSITION", 1);
					in.putExtra("isDelete", true);
					((Activity)context).startActivityForResult(in, EDIT_PICTURE);
				}
				break;
			}
			case R.id.img3: {
				if(currentIndex<6&&img_IDs[currentIndex] == R.id.img3){
					getPopup();
				}else{
					Intent in = new Intent(context,PicItemActivity.class);
					in.putStringArrayListExtra("imgurls", getValidpath());
					in.putExtra("IMAGE_POSITION", 2);
					in.putExtra("isDelete", true);
					((Activity)context).startActivityForResult(in, EDIT_PICTURE);
				}
				break;
			}
			case R.id.img4: {
				if(currentIndex<6&&img_IDs[currentIndex] == R.id.img4){
					getPopup();
				}else{
					Intent in = new Intent(context,PicItemActivity.class);
					in.putStringArrayListExtra("imgurls", getValidpath());
					in.putExtra("IMAGE_POSITION", 3);
					in.putExtra("isDelete", true);
					((Activity)context).startActivityForResult(in, EDIT_PICTURE);
				}
				break;
			}
			case R.id.img5: {
				if(currentIndex<6&&img_IDs[currentIndex] == R.id.img5){
					getPopup();
				}else{
					Intent in = new Intent(context,PicItemActivity.class);
					in.putStringArrayListExtra("imgurls", getValidpath());
					in.putExtra("IMAGE_POSITION", 4);
					in.putExtra("isDelete", true);
					((Activity)context).startActivityForResult(in, EDIT_PICTURE);
				}
				break;
			}
			case R.id.img6: {
				if(currentIndex<6&&img_IDs[currentIndex] == R.id.img6){
					getPopup();
				}else{
					Intent in = new Intent(context,PicItemActivity.class);
					in.putStringArrayListExtra("imgurls", getValidpath());
					in.putExtra("IMAGE_POSITION", 5);
					in.putExtra("isDelete", true);
					((Activity)context).startActivityForResult(in, EDIT_PICTURE);
				}
				break;
			}
			case R.id.bt_camera:{
				Intent cameraIntent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
				// The name is the current time in milliseconds plus .jpg. It is kept in
				// tempImgName so onfinishCamera can rebuild the path once the camera returns.
				tempImgName = new Date().getTime()+".jpg";
				Uri imageUri = Uri.fromFile(new File(FileUtils.getImgPath(),tempImgName));
				cameraIntent.putExtra(MediaStore.EXTRA_OUTPUT, imageUri);
				((Activity)context).startActivityForResult(cameraIntent, TAKE_PICTURE);
				pwExit.dismiss();
				break;
			}
			case R.id.bt_picture:{
				Intent albumIntent = new Intent(context,ImgFileListActivity.class);
				((Activity)context).startActivityForResult(albumIntent, CHOOSE_PICTURE);
				pwExit.dismiss();
				break;
			}
			case R.id.bt_cancel:{
				pwExit.dismiss();
				break;
			}
			}
		}
	};
	
	/**
	 * Stores the camera file in the add slot, shows a thumbnail from ImageTools.getSmallBitmap100
	 * and moves the add icon to the next slot.
	 */
	public void onfinishCamera(){
		paths[currentIndex] = FileUtils.getImgPath()+tempImgName;
		((ImageView)findViewById(img_IDs[currentIndex])).setImageBitmap(ImageTools.getSmallBitmap100(paths[currentIndex]));
		showNextView();
	}
	
	public void onfinishPicture(Intent data,boolean isClear){
		// Clearing hides every slot and empties paths. Setting currentIndex to -1 lets
		// showNextView advance it to 0, so the first slot becomes the add slot again.
		if(isClear){
			for(int i=0;i<paths.length;i++){
				findViewById(img_IDs[i]).setVisibility(View.INVISIBLE);
				paths[i] = "";
			}
			currentIndex =-1;
			showNextView();
		}
		ArrayList<String> filelist = null;
		if (null !=(filelist = data.getStringArrayListExtra("files"))) {
			for(int i=0;i<filelist.size();i++){
				// Stops with a toast once all six slots are full. With four slots filled and three
				// files chosen, the first two land in slots 4 and 5 and the third is dropped.
				if(currentIndex == 6){
					Toast.makeText(context, "最多只能上传6张图片", Toast.LENGTH_SHORT).show();
					return;
				}
				paths[currentIndex] = filelist.get(i);
				((ImageView)findViewById(img_IDs[currentIndex])).setImageBitmap(ImageTools.getSmallBitmap100(paths[currentIndex]));
				showNextView();
			}
		}
	}
	
	/**
	 * Advances currentIndex and, while it is within 0..5, shows that slot with the add icon; at 6
	 * no slot is shown.
	 */
	private void showNextView(){
		currentIndex++;
		if(currentIndex<=5){
			findViewById(img_IDs[currentIndex]).setVisibility(View.VISIBLE);
			((ImageView)findViewById(img_IDs[currentIndex])).setImageResource(R.drawable.add_pic);
		}
	}
	
	private void getPopup() {
		// Later calls reuse the popup: a showing popup is dismissed, and a hidden one is shown at
		// the bottom of rootview.
		if (null != pwExit) {
			if (pwExit.isShowing())
				pwExit.dismiss();
			else {
				pwExit.showAtLocation(rootview,	Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
			}
		} else {
			View pop_view = LayoutInflater.from(context).inflate(R.layout.popup_add_pic, null);
			// Built on the first call, full screen, focusable and with a transparent background.
			// Its three buttons share the slot listener, which dismisses the popup after each
			// choice.
			pwExit = new PopupWindow(pop_view,LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, true);
			pwExit.setOutsideTouchable(false);
			ColorDrawable dw = new ColorDrawable(0x00000000);
			pwExit.setBackgroundDrawable(dw);
			Button camera = (Button) pop_view.findViewById(R.id.bt_camera);
			Button picture = (Button) pop_view.findViewById(R.id.bt_picture);
			Button cancel = (Button) pop_view.findViewById(R.id.bt_cancel);
			camera.setOnClickListener(listener);
			picture.setOnClickListener(listener);
			cancel.setOnClickListener(listener);
			pwExit.showAtLocation(rootview, Gravity.BOTTOM | Gravity.CENTER_HORIZONTAL, 0, 0);
		}
	}
}
