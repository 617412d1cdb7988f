/*
 * Base activity that applies ConnUtil.settitlebg to each subclass at creation, before the
 * subclass's own setup.
 */
package com.ralrarix.app;

import android.app.Activity;
import android.os.Bundle;

import com.ralrarix.app.util.ConnUtil;

public class TitleActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ConnUtil.settitlebg(this);
		}
}
