package com.ralrarix.app;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Toast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Head-photo crop for MySettintActivity (request 7): shows the image of the "path" extra and on OK
 * cuts its centred square, saves it in the cache dir and returns that file as "path".
 */
public class CropImageActivity extends TitleActivity implements View.OnClickListener {

	private Bitmap bitmap;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_crop_image);
		findViewById(R.id.topbar_btn_return_iv).setOnClickListener(this);
		Button ok = (Button) findViewById(R.id.crop_image_ok);
		ok.setOnClickListener(this);
		String path = getIntent().getStringExtra("path");
		// Read at most about 1024 px on the longer side to keep the bitmap small.
		BitmapFactory.Options opts = new BitmapFactory.Options();
		opts.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, opts);
		int sample = 1;
		while (Math.max(opts.outWidth, opts.outHeight) / (sample * 2) >= 1024) {
			sample *= 2;
		}
		opts = new BitmapFactory.Options();
		opts.inSampleSize = sample;
		bitmap = BitmapFactory.decodeFile(path, opts);
		if (bitmap == null) {
			Toast.makeText(this, "图片没找到", Toast.LENGTH_SHORT).show();
			finish();
			return;
		}
		((ImageView) findViewById(R.id.crop_image_view)).setImageBitmap(bitmap);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.topbar_btn_return_iv:
			finish();
			break;
		case R.id.crop_image_ok:
			int w = bitmap.getWidth(), h = bitmap.getHeight(), side = Math.min(w, h);
			Bitmap square = Bitmap.createBitmap(bitmap, (w - side) / 2, (h - side) / 2, side, side);
			File file = new File(getCacheDir(), "crop_head.jpg");
			try {
				FileOutputStream out = new FileOutputStream(file);
				square.compress(Bitmap.CompressFormat.JPEG, 90, out);
				out.close();
			} catch (IOException e) {
				e.printStackTrace();
				Toast.makeText(this, "图片保存失败", Toast.LENGTH_SHORT).show();
				break;
			}
			Intent intent = new Intent();
			intent.putExtra("path", file.getAbsolutePath());
			setResult(RESULT_OK, intent);
			finish();
			break;
		}
	}
}
