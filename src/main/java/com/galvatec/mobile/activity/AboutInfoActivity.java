/*
 * Shows the about screen without a title bar and turns chosen phrases in two text views into
 * links. Each Linkify call scans its view's text for a regex, and the shared transform filter
 * supplies the target address.
 */
package com.galvatec.mobile.activity;

import android.app.Activity;
import android.os.Bundle;
import android.text.util.Linkify;
import android.view.Window;
import android.widget.TextView;

import com.galvatec.mobile.R;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class AboutInfoActivity extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.aboutinfox);

		TextView tv_customHyperLink10 = (TextView) findViewById(R.id.about_description10);
		// The leading space is part of the pattern, so it is matched and underlined along with the
		// word, and a "here" at the very start of the text would not match.
		Pattern herePattern = Pattern.compile(" here");		
		Linkify.addLinks(tv_customHyperLink10, herePattern, "https://cloud.photoframe.example", null, mentionFilter);

		Pattern sitePattern = Pattern.compile("www.cloud.photoframe.example");		
		Linkify.addLinks(tv_customHyperLink10, sitePattern, "https://cloud.photoframe.example", null, mentionFilter);
		
		
		TextView tv_customHyperLink13 = (TextView) findViewById(R.id.about_description13);
		Pattern photoframePattern = Pattern.compile(" Photoframe");
		
		Linkify.addLinks(tv_customHyperLink13, photoframePattern, "https://cloud.photoframe.example", null, mentionFilter);
	}

	// Every matched text links to the same site
	Linkify.TransformFilter mentionFilter = new Linkify.TransformFilter() {
		@Override
		public final String transformUrl(final Matcher match, String url) {
			return "https://cloud.photoframe.example";
		}
	};
}
