/*
 * Shows a swipeable full-screen gallery of image URLs. start packs the URL list and the starting
 * index into an Intent, optionally with a shared-element transition from the tapped view. onCreate
 * reads both back and attaches a ViewPager adapter, which inflates one page per URL, loads the
 * image with Glide and closes the screen on tap. The adapter reads the activity's urls field, so
 * urls is assigned before the adapter is set.
 */
package cn.garbefen.mall.ui.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.ActivityOptionsCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import cn.garbefen.mall.R;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

public class ImageViewerActivityBak extends BaseActivity {

	private ArrayList<String> urls;

	public static void start(Activity context, ArrayList<String> urls, int pos, View from) {
		Intent intent = new Intent(context, ImageViewerActivityBak.class);
		intent.putStringArrayListExtra("urls", urls);
		intent.putExtra("pos", pos);

		if (from != null) {
			// Animates the from view into the new screen under the shared-element name "image";
			// with a null view the activity opens without this transition.
			ActivityOptionsCompat compat = ActivityOptionsCompat.makeSceneTransitionAnimation(context, from, "image");
			context.startActivity(intent, compat.toBundle());
		} else {
			context.startActivity(intent);
		}
	}

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_image_viewer);
		urls = getIntent().getStringArrayListExtra("urls");
		// Falls back to the first page when the caller supplied no position.
		int pos = getIntent().getIntExtra("pos", 0);
		ViewPager vpImages = (ViewPager) findViewById(R.id.vp_images);
		vpImages.setAdapter(new MAdapter());
		vpImages.setCurrentItem(pos);
	}

	private class MAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			return urls.size();
		}

		@NonNull
		@Override
		public Object instantiateItem(@NonNull ViewGroup container, int position) {
			View view = LayoutInflater.from(container.getContext()).inflate(R.layout.item_image_viewer, container, false);
			Glide
				.with(ImageViewerActivityBak.this)
				.load(urls.get(position))
				.into((ImageView) view.findViewById(R.id.image));
			// PagerAdapter expects instantiateItem to attach the view it returns, so the page is
			// added here rather than by the pager.
			container.addView(view);
			view.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					onBackPressed();
				}
			});
			return view;
		}

		@Override
		public void destroyItem(@NonNull ViewGroup container, int position, @NonNull Object object) {
			try {
				container.removeView((View) object);
			} catch (Exception e) {
				e.printStackTrace();
			}

		}

		@Override
		public boolean isViewFromObject(@NonNull View view, @NonNull Object o) {
			// instantiateItem returns the page view itself as its key, so an identity check
			// matches a view to its page.
			return view == o;
		}
	}
}
