/*
 * Shows a three-page swipeable intro with one dot indicator per page. The page views are inflated
 * once into mPagerList, and the adapter attaches and detaches those same View objects as the user
 * swipes. Selecting a page recolours the dots so that only the current one uses the choice
 * drawable. The close button on the last page stores a seen flag in shared preferences, opens
 * Login and finishes this activity.
 */
package com.ralnotec.xmteacher.guidepage;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewGroup.LayoutParams;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;

import com.ralnotec.xmteacher.R;
import com.ralnotec.xmteacher.base.BaseAgentActivity;
import com.ralnotec.xmteacher.land.Login;

import java.util.ArrayList;

public class GuidePageActivity extends BaseAgentActivity {
	
	private ViewPager mViewPager;

	private ViewGroup mGroup;

	private ViewGroup mViewPoints;

	private ArrayList<View> mPagerList;

	private ImageView mImage;

	private ImageView[] mImageViews;

	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		// This content view is replaced by setContentView(mGroup) further down. mGroup is a
		// separate inflation of the same layout, and it is mGroup's views that receive the dots
		// and the adapter.
		setContentView(R.layout.start);
		
		LayoutInflater inflater = getLayoutInflater();
		mPagerList = new ArrayList<View>();
		mPagerList.add(inflater.inflate(R.layout.activity_one, null));
		mPagerList.add(inflater.inflate(R.layout.activity_two, null));
		mPagerList.add(inflater.inflate(R.layout.activity_three, null));
		
		// One dot per page, so the array length follows mPagerList (three entries).
		mImageViews = new ImageView[mPagerList.size()];
		
		mGroup = (ViewGroup) inflater.inflate(R.layout.start, null);
		
		mViewPoints = (ViewGroup) mGroup.findViewById(R.id.icon_circle);
		mViewPager = (ViewPager) mGroup.findViewById(R.id.guidePages);
		
		for (int i = 0; i < mImageViews.length; i++) {
			mImage = new ImageView(this);
			
			// These ViewGroup.LayoutParams sizes are raw pixels, not dp, and so is the padding
			// that follows.
			mImage.setLayoutParams(new LayoutParams(20, 20));

			mImage.setPadding(20, 0, 20, 0);

			mImageViews[i] = mImage;

			// The first dot starts as selected because the pager opens on page 0.
			if (i == 0) {
				mImageViews[i].setBackgroundResource(R.drawable.choice);
			} else {
				mImageViews[i].setBackgroundResource(R.drawable.un_choice);
			}

			mViewPoints.addView(mImageViews[i]);
		}

		setContentView(mGroup);

		mViewPager.setAdapter(new GuidePageAdapter());
		mViewPager.setOnPageChangeListener(new GuidePageChangeListener());
	}

	class GuidePageChangeListener implements OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			for (int i = 0; i < mImageViews.length; i++) {
				// The selected dot is re-set on every pass, but the net result is the same. For
				// position 1 with three dots, dot 1 gets choice, and dots 0 and 2 get un_choice.
				mImageViews[position].setBackgroundResource(R.drawable.choice);
				if (position != i) {
					mImageViews[i].setBackgroundResource(R.drawable.un_choice);
				}
			}
		}
	}

	class GuidePageAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return mPagerList.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {

			((ViewPager) container).addView(mPagerList.get(position));
			// Position 2 is the last of the three pages and the only one whose close button gets a
			// listener. The lookup runs on the whole pager container, after the page has been
			// added to it.
			if (position == 2) {
				Button bt = (Button) container.findViewById(R.id.bt_close);
				bt.setOnClickListener(new OnClickListener() {
					@Override
					public void onClick(View v) {
						setGuided();
						Intent intent = new Intent();
						intent.setClass(GuidePageActivity.this, Login.class);
						startActivity(intent);
						finish();
					}
				});
			}

			// Returning the page View itself as the key lets isViewFromObject match pages by
			// identity.
			return mPagerList.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		/**
		 * The view is detached from the pager but kept in mPagerList, so instantiateItem can
		 * re-add the same instance when the user swipes back.
		 */
		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager) container).removeView(mPagerList.get(position));
		}

		@Override
		public void finishUpdate(View container) {
		}

		@Override
		public void startUpdate(View container) {
		}

		/**
		 * Delegates to the default, which reports POSITION_UNCHANGED, so notifyDataSetChanged
		 * would not rebuild existing pages.
		 */
		public int getItemPosition(Object object) {
			return super.getItemPosition(object);
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {
			super.restoreState(state, loader);
		}

		@Override
		public Parcelable saveState() {
			return super.saveState();
		}
	}

	/**
	 * Stores isFirstIn=false in "first_pref" (MODE_PRIVATE). commit() writes synchronously, so
	 * the flag is saved before the activity finishes.
	 */
	void setGuided() {
		SharedPreferences shared = getSharedPreferences("first_pref", Context.MODE_PRIVATE);
		Editor editor = shared.edit();
		editor.putBoolean("isFirstIn", false);
		editor.commit();
	}
}
