/*
 * Displays one promotion passed in the intent, with its image, end date, title and description,
 * and lets the user jump to its course, closing itself afterwards.
 */
package com.ralrelin.medicredits.ui;

import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.app.ActionBar;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvivan.nmlearningcore.bo.Course;
import com.zalvivan.nmlearningcore.bo.CourseSummary;
import com.zalvivan.nmlearningcore.ui.WakeLockActivity;
import com.ralrelin.medicredits.R;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;

public class PromotionActivity extends WakeLockActivity {

	private CourseSummary promotion;
	private ImageView promotionImage;
	private TextView endDateText;
	private TextView titleText;
	private TextView descText;
	private Button viewCourseButton;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_promotion);

		promotionImage = (ImageView) findViewById(R.id.imageViewPromotion);
		endDateText = (TextView) findViewById(R.id.textEndDate);
		titleText = (TextView) findViewById(R.id.textTitle);
		descText = (TextView) findViewById(R.id.textDesc);
		viewCourseButton = (Button) findViewById(R.id.buttonViewCourse);

		// Draws a calendar icon to the left of the end date.
		endDateText.setCompoundDrawablesWithIntrinsicBounds(VectorDrawableCompat.create(getResources(), R.drawable.ic_calendar, getTheme()),
				null, null, null);

		// The promotion is read from the intent on every creation, recreation included.
		Bundle bundle = getIntent().getExtras();
		if (bundle.containsKey("PROMOTION_CLICKED")) {
			promotion = bundle.getParcelable("PROMOTION_CLICKED");

			ActionBar actionBar = getSupportActionBar();
			if (actionBar != null) {
				actionBar.setTitle(promotion.getTitle());
			}
		}

		// The image URL is the REST base URL string joined directly with the promotion's image
		// path. The placeholder shows while loading and on failure, and fit scales the image to
		// the view's size.
		Picasso.with(this)
				.load(getString(R.string.rest_api_url) + promotion.getImage())
				.placeholder(R.drawable.promo_image_placeholder)
				.error(R.drawable.promo_image_placeholder)
				.fit()
				.into(promotionImage);
		// DateFormat.getDateInstance uses the default locale and medium date style.
		endDateText.setText(DateFormat.getDateInstance().format(promotion.getEndDate()));
		titleText.setText(promotion.getTitle());
		descText.setText(promotion.getDescription());
		viewCourseButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only the course id is passed on, wrapped in a new Course; CourseActivity opens
				// on its syllabus, and this screen finishes so back returns to whatever launched
				// the promotion.
				HomeActivity.openCourse(PromotionActivity.this, new Course(promotion.getCourseId()), "SYLLABUS_FRAGMENT");

				finish();
			}
		});
	}
}
