/*
 * Lists MediaStore image ids in a grid, decodes thumbnails on background tasks into an LRU cache
 * and tracks the ticked ids in selected. On OK it decodes the ticked images at a larger size,
 * appends them to the shared Bimp.tempSelectBitmap and closes. The remaining room, limit, is fixed
 * once in onCreate from PublicWay.num minus what the selection already holds. On API 23 and above,
 * images are listed only after read-storage permission is granted.
 */
package com.ralrarix.app;

import android.Manifest;
import android.content.ContentUris;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.provider.MediaStore;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.Toast;

import com.ralrarix.app.util.Bimp;
import com.ralrarix.app.util.ImageItem;
import com.ralrarix.app.util.PublicWay;

import java.io.InputStream;
import java.util.ArrayList;

/**
 * Photo picker of the return flow: lists the device's images, lets the user tick as many as still
 * fit in the selection (PublicWay.num in all, counting Bimp.tempSelectBitmap) and on OK adds them
 * to Bimp.tempSelectBitmap.
 */
public class AlbumActivity extends TitleActivity implements View.OnClickListener {

	/**
	 * MediaStore ids in display order; the adapter's positions index into this list.
	 */
	private ArrayList<Long> ids = new ArrayList<Long>();
	/**
	 * Ticked ids in tap order; the click listener keeps its size at or below limit.
	 */
	private ArrayList<Long> selected = new ArrayList<Long>();
	/**
	 * With default sizing the cache counts entries, so up to 120 thumbnails are kept whatever
	 * their byte size.
	 */
	private LruCache<Long, Bitmap> thumbs = new LruCache<Long, Bitmap>(120);
	private int limit;
	private Button ok;
	private BaseAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_album);
		// Example: with PublicWay.num 9 and 3 photos already picked, limit is 6.
		limit = PublicWay.num - Bimp.tempSelectBitmap.size();
		findViewById(R.id.topbar_btn_return_iv).setOnClickListener(this);
		ok = (Button) findViewById(R.id.album_ok);
		ok.setOnClickListener(this);
		GridView grid = (GridView) findViewById(R.id.album_grid);
		adapter = new BaseAdapter() {
			public int getCount() {
				return ids.size();
			}

			public Object getItem(int position) {
				return ids.get(position);
			}

			public long getItemId(int position) {
				return ids.get(position);
			}

			public View getView(int position, View convertView, ViewGroup parent) {
				// Cells are reused; child 0 is the image and child 1 the check box, an order that
				// getView and the click listener both rely on.
				FrameLayout cell = (FrameLayout) convertView;
				if (cell == null) {
					cell = new FrameLayout(AlbumActivity.this);
					// The side is read from the parent's width when a cell is first built, giving
					// square cells a third of that width.
					int size = parent.getWidth() / 3;
					cell.setLayoutParams(new AbsListView.LayoutParams(size, size));
					ImageView image = new ImageView(AlbumActivity.this);
					image.setScaleType(ImageView.ScaleType.CENTER_CROP);
					cell.addView(image, new FrameLayout.LayoutParams(size, size));
					CheckBox check = new CheckBox(AlbumActivity.this);
					// The box takes no touch or focus, so a tap reaches the grid's item listener,
					// which owns the ticked state.
					check.setClickable(false);
					check.setFocusable(false);
					cell.addView(check, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
							ViewGroup.LayoutParams.WRAP_CONTENT, android.view.Gravity.TOP | android.view.Gravity.RIGHT));
				}
				long id = ids.get(position);
				loadThumb((ImageView) cell.getChildAt(0), id);
				((CheckBox) cell.getChildAt(1)).setChecked(selected.contains(id));
				return cell;
			}
		};
		grid.setAdapter(adapter);
		grid.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (selected.contains(id)) {
					// id is a long and there is no remove(long), so it is boxed and the Long value
					// is removed, not the element at that index.
					selected.remove(id);
				} else if (selected.size() >= limit) {
					// The text names the overall cap PublicWay.num, while the check uses the
					// remaining limit.
					Toast.makeText(AlbumActivity.this, "最多只能选择" + PublicWay.num + "张图片", Toast.LENGTH_SHORT).show();
					return;
				} else {
					selected.add(id);
				}
				((CheckBox) ((ViewGroup) view).getChildAt(1)).setChecked(selected.contains(id));
				showCount();
			}
		});
		showCount();
		if (Build.VERSION.SDK_INT >= 23 && checkSelfPermission(Manifest.permission.READ_EXTERNAL_STORAGE)
				!= PackageManager.PERMISSION_GRANTED) {
			// Request code 1; the images are then loaded from onRequestPermissionsResult.
			requestPermissions(new String[] { Manifest.permission.READ_EXTERNAL_STORAGE }, 1);
		} else {
			loadImages();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// The request code is not checked; if the permission is denied, the grid stays empty.
		if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
			loadImages();
		}
	}

	/** Newest images first. */
	private void loadImages() {
		Cursor cursor = getContentResolver().query(MediaStore.Images.Media.EXTERNAL_CONTENT_URI,
				new String[] { MediaStore.Images.Media._ID }, null, null, MediaStore.Images.Media.DATE_ADDED + " DESC");
		// query can return null, in which case no images are listed but the adapter is still
		// refreshed.
		if (cursor != null) {
			while (cursor.moveToNext()) {
				ids.add(cursor.getLong(0));
			}
			cursor.close();
		}
		adapter.notifyDataSetChanged();
	}

	private void showCount() {
		ok.setText("完成(" + selected.size() + "/" + limit + ")");
	}

	private void loadThumb(final ImageView image, final long id) {
		// The tag records which id this view now shows, so a late result for a recycled view is
		// not drawn over a newer image.
		image.setTag(id);
		Bitmap cached = thumbs.get(id);
		// On a cache miss this sets null, clearing the recycled cell's old picture until the
		// decode finishes.
		image.setImageBitmap(cached);
		if (cached != null) {
			return;
		}
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return decode(id, 200);
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null) {
					// Cached even if the view has moved on, so the next bind of this id needs no
					// decode.
					thumbs.put(id, bitmap);
					if (Long.valueOf(id).equals(image.getTag())) {
						image.setImageBitmap(bitmap);
					}
				}
			}
		}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
	}

	/** The image with this MediaStore id, scaled down by powers of two to about max px; null if unreadable. */
	private Bitmap decode(long id, int max) {
		Uri uri = ContentUris.withAppendedId(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, id);
		try {
			BitmapFactory.Options opts = new BitmapFactory.Options();
			// The first pass reads only the size; the stream is then reopened for the real decode
			// because the first one has been read.
			opts.inJustDecodeBounds = true;
			InputStream in = getContentResolver().openInputStream(uri);
			BitmapFactory.decodeStream(in, null, opts);
			in.close();
			int sample = 1;
			// Doubles the sample while halving the longer side once more still leaves at least
			// max. Example: 4000x3000 with max 200 stops at sample 16, decoding about 250x187.
			while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= max) {
				sample *= 2;
			}
			opts = new BitmapFactory.Options();
			opts.inSampleSize = sample;
			in = getContentResolver().openInputStream(uri);
			Bitmap bitmap = BitmapFactory.decodeStream(in, null, opts);
			in.close();
			return bitmap;
		} catch (Exception e) {
			e.printStackTrace();
			return null;
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_btn_return_iv:
			finish();
			break;
		case R.id.album_ok:
			// Disabled so a second tap cannot start another decode while the first one runs.
			ok.setEnabled(false);
			// A copy, so the background loop does not see later changes to selected.
			final ArrayList<Long> chosen = new ArrayList<Long>(selected);
			new AsyncTask<Void, Void, ArrayList<Bitmap>>() {
				@Override
				protected ArrayList<Bitmap> doInBackground(Void... params) {
					ArrayList<Bitmap> bitmaps = new ArrayList<Bitmap>();
					for (long id : chosen) {
						Bitmap bitmap = decode(id, 800);
						if (bitmap != null) {
							bitmaps.add(bitmap);
						}
					}
					return bitmaps;
				}

				@Override
				protected void onPostExecute(ArrayList<Bitmap> bitmaps) {
					// If the screen is already closing, the decoded photos are dropped and the
					// shared selection is not changed.
					if (isFinishing()) {
						return;
					}
					// Images that failed to decode are missing here, so fewer may be added than
					// were ticked.
					for (Bitmap bitmap : bitmaps) {
						ImageItem item = new ImageItem();
						item.setBitmap(bitmap);
						Bimp.tempSelectBitmap.add(item);
					}
					finish();
				}
			}.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
			break;
		}
	}
}
