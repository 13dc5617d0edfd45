/*
 * Builds a three-page image pager whose pages never change. The constructor decodes each drawable
 * into a bitmap, wraps it in a center-cropped ImageView and keeps both in lists, and the adapter
 * only attaches and detaches those same views. destoryBitmaps frees the bitmaps when the owner is
 * done with the pager.
 */
package com.ralnotec.xmteacher.banner;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.ralnotec.xmteacher.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Home page banner: pages through the banner images, decoded once from drawables and held until
 * destoryBitmaps.
 */
public class BannerView extends ViewPager {

	private static final int[] IMAGES = { R.drawable.guide_page_img_1,
			R.drawable.guide_page_img_2, R.drawable.guide_page_img_3 };

	private List<ImageView> mViews = new ArrayList<ImageView>();
	private List<Bitmap> mBitmaps = new ArrayList<Bitmap>();

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		for (int image : IMAGES) {
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), image);
			ImageView view = new ImageView(context);
			view.setScaleType(ImageView.ScaleType.CENTER_CROP);
			view.setImageBitmap(bitmap);
			mBitmaps.add(bitmap);
			mViews.add(view);
		}
		setAdapter(new PagerAdapter() {
			@Override
			public int getCount() {
				return mViews.size();
			}

			@Override
			public boolean isViewFromObject(View view, Object object) {
				return view == object;
			}

			@Override
			public Object instantiateItem(ViewGroup container, int position) {
				// Each page reuses one ImageView, so destroyItem must remove it before ViewPager
				// asks for that page again, or addView fails because the view still has a parent.
				container.addView(mViews.get(position));
				return mViews.get(position);
			}

			@Override
			public void destroyItem(ViewGroup container, int position, Object object) {
				container.removeView((View) object);
			}
		});
	}

	/**
	 * Takes the bitmaps off their views and recycles them.
	 */
	public void destoryBitmaps() {
		for (ImageView view : mViews) {
			// Detaching first means no page can draw a recycled bitmap on its next frame.
			view.setImageDrawable(null);
		}
		for (Bitmap bitmap : mBitmaps) {
			if (bitmap != null && !bitmap.isRecycled()) {
				bitmap.recycle();
			}
		}
		// With the list emptied, a second call recycles nothing; the views stay in the pager,
		// blank.
		mBitmaps.clear();
	}
}
