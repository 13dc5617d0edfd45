/*
 * Image picker. onCreate sets up a grid whose adapter reads mPaths and a tap handler that returns
 * the tapped path as the result and finishes. It then either asks for the read-images permission
 * or loads right away. loadImages fills mPaths from MediaStore and notifies the adapter, so the
 * grid is empty until that has run.
 */
package imgmanage;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.ralnotec.xmteacher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Lists the device's images, newest first; a tap returns that image's file path as "imgPath".
 */
public class ImgMainActivity extends Activity {

	private List<String> mPaths = new ArrayList<String>();
	private BaseAdapter mAdapter;
	/**
	 * Side of one square cell in pixels, set in onCreate before the adapter first uses it.
	 */
	private int mCellSize;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.activity_img_main);
		// A third of the screen width, e.g. 1080 px wide gives 360 px cells; the same size is the
		// decode target.
		mCellSize = getResources().getDisplayMetrics().widthPixels / 3;
		GridView grid = (GridView) findViewById(R.id.main_grid);
		mAdapter = new BaseAdapter() {
			@Override
			public int getCount() {
				return mPaths.size();
			}

			@Override
			public Object getItem(int position) {
				return mPaths.get(position);
			}

			@Override
			public long getItemId(int position) {
				return position;
			}

			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				// A recycled cell is reused as is, and only its bitmap is replaced.
				ImageView image = (ImageView) convertView;
				if (image == null) {
					image = new ImageView(ImgMainActivity.this);
					image.setLayoutParams(new AbsListView.LayoutParams(
							AbsListView.LayoutParams.MATCH_PARENT, mCellSize));
					image.setScaleType(ImageView.ScaleType.CENTER_CROP);
				}
				// The file is decoded scaled to the cell size for every bind. A null bitmap, from
				// an unreadable file, leaves the cell blank.
				image.setImageBitmap(BitmapUtil.convertToBitmap(mPaths.get(position),
						mCellSize, mCellSize));
				return image;
			}
		};
		grid.setAdapter(mAdapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				Intent data = new Intent();
				data.putExtra("imgPath", mPaths.get(position));
				setResult(RESULT_OK, data);
				finish();
			}
		});
		// Since Android 6 reading other apps' images needs the permission granted at run time.
		String permission = Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU ? "android.permission.READ_MEDIA_IMAGES"
				: Manifest.permission.READ_EXTERNAL_STORAGE;
		// Below Android 6 the permission is granted at install, so loading starts at once.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M
				&& checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
			// The answer arrives in onRequestPermissionsResult, which does the loading.
			requestPermissions(new String[] { permission }, 0);
		} else {
			loadImages();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		// The request code isn't checked, since request 0 is the only one this screen makes.
		loadImages();
	}

	private void loadImages() {
		// The DATA column holds each image's file path, ordered newest modified first; a null
		// cursor leaves the list empty.
		Cursor cursor = getContentResolver().query(
				MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media.DATA }, null, null,
				MediaStore.Images.Media.DATE_MODIFIED + " DESC");
		if (cursor != null) {
			while (cursor.moveToNext()) {
				mPaths.add(cursor.getString(0));
			}
			cursor.close();
		}
		// Without this notification the grid would keep showing the count from before the load.
		mAdapter.notifyDataSetChanged();
	}
}
