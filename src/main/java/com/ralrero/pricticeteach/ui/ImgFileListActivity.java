/*
 * An album picker. onCreate walks external storage recursively and collects the absolute paths of
 * .jpg, .jpeg and .png files, then shows them in a multiple-choice list in walk order. The confirm
 * button gathers the ticked positions and returns those paths as "files" with RESULT_OK.
 */
package com.ralrero.pricticeteach.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.SparseBooleanArray;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.ralrero.pricticeteach.BaseActivity;
import com.ralrero.pricticeteach.R;
import com.ralrero.pricticeteach.utils.FileUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * 说明：相册，列出存储卡上的图片，可多选，确定后返回所选图片的路径 files
 *
 */
public class ImgFileListActivity extends BaseActivity implements OnClickListener{
	
	private ListView lv_imgs;
	
	/**
	 * Filled completely before the adapter is built. The list has no header rows, so a list
	 * position equals the index here.
	 */
	private ArrayList<String> imgPaths = new ArrayList<String>();
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_img_file_list);
		setTitle("选择图片");
		
		findImgFiles(new File(FileUtils.getSDDirectory()));
		lv_imgs = (ListView) findViewById(R.id.lv_imgs);
		lv_imgs.setChoiceMode(ListView.CHOICE_MODE_MULTIPLE);
		lv_imgs.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_multiple_choice, imgPaths));
		findViewById(R.id.bt_ok).setOnClickListener(this);
	}
	
	/** 查找文件夹及其子文件夹中的 jpg、jpeg、png 图片*/
	private void findImgFiles(File dir) {
		File[] files = dir.listFiles();
		// listFiles gives null for an unreadable directory, which is then skipped.
		if(files == null){
			return;
		}
		for(File file : files){
			// Lower-cased so that upper-case extensions such as ".PNG" also match.
			String name = file.getName().toLowerCase();
			if(file.isDirectory()){
				findImgFiles(file);
			}else if(name.endsWith(".jpg") || name.endsWith(".jpeg") || name.endsWith(".png")){
				imgPaths.add(file.getAbsolutePath());
			}
		}
	}

	@Override
	public void onClick(View v) {
		ArrayList<String> files = new ArrayList<String>();
		// Positions never ticked read as false, so only ticked paths are kept.
		SparseBooleanArray checked = lv_imgs.getCheckedItemPositions();
		for(int i=0; i<imgPaths.size(); i++){
			if(checked.get(i)){
				files.add(imgPaths.get(i));
			}
		}
		// If nothing is ticked, an empty list is still returned with RESULT_OK.
		setResult(RESULT_OK, new Intent().putStringArrayListExtra("files", files));
		finish();
	}

}
