/*
 * Runs in-app billing for course purchases. onCreate sets up an IabHelper with the subclass's key,
 * then queries owned purchases and consumes each one whose lesson status the backend returns
 * successfully. purchaseCourse starts the purchase flow with a JSON payload. PurchaseListener
 * checks the result and payload, fetches lesson status, requests a sync and consumes
 * asynchronously; ConsumeListener then posts a success or error event on the EventBus. onDestroy
 * disposes and nulls the helper, and both listeners check it for null so that callbacks arriving
 * later do nothing.
 */
package com.zalvivan.nmlearningcore.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;

import com.zalvivan.nmlearningcore.R;
import com.zalvivan.nmlearningcore.bc.rest.response.DefaultErrorResponse;
import com.zalvivan.nmlearningcore.bc.rest.response.StatusSuccessResponse;
import com.zalvivan.nmlearningcore.bl.logic.LearningManager;
import com.zalvivan.nmlearningcore.bl.logic.ServerGateway;
import com.zalvivan.nmlearningcore.bl.auth.AuthHelper;
import com.zalvivan.nmlearningcore.bo.Course;
import com.zalvivan.nmlearningcore.bo.StatusResponse;
import com.zalvivan.nmlearningcore.iab.IabException;
import com.zalvivan.nmlearningcore.iab.IabHelper;
import com.zalvivan.nmlearningcore.iab.IabResult;
import com.zalvivan.nmlearningcore.iab.Inventory;
import com.zalvivan.nmlearningcore.iab.Purchase;
import com.zalvivan.nmlearningcore.utils.DialogUtils;
import com.google.gson.Gson;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

import java.util.List;

public abstract class BillingActivity extends WakeLockActivity {
	private static final String TAG = BillingActivity.class.getSimpleName();
	/**
	 * Passed to launchPurchaseFlow so the purchase screen's result can be matched in
	 * onActivityResult.
	 */
	private static final int RC_REQUEST_PURCHASE = 23345;
	private LearningManager backend;
	private IabHelper billingHelper;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		billingHelper = new IabHelper(this, getBillingKey());
		billingHelper
				.startSetup(new IabHelper.OnIabSetupFinishedListener() {
					public void onSetupFinished(IabResult result) {
						if (!result.isSuccess()) {
							showError("Problem setting up in-app billing: "
									+ result);
						} else {
							try {
								billingHelper
										.queryInventoryAsync(new IabHelper.OnQueryInventoryFinishedListener() {
											public void onQueryInventoryFinished(
													IabResult result,
													Inventory inv) {
												if (result.isSuccess()) {
													List<String> allOwnedSkus = inv
															.getAllOwnedSkus();
													for (String sku : allOwnedSkus) {
														final Purchase purchase = inv
																.getPurchase(sku);
														// Parses the payload that buildPayload wrote at
														// purchase time back into PurchasePayload; its field
														// a holds the course ID used for the status lookup.
														PurchasePayload payload = new Gson()
																.fromJson(purchase
																		.getDeveloperPayload(),
																		PurchasePayload.class);
														backend.fetchLessonStatus(
																payload.a,
																new Callback<StatusResponse>() {
																	@Override
																	public void onResponse(
																			Call<StatusResponse> call,
																			Response<StatusResponse> response) {
																		// Only a successful status response leads to
																		// consumption; a failed one or onFailure leaves the
																		// purchase unconsumed.
																		if (response
																				.isSuccessful()) {
																			// the owned purchase is consumed once the course status is known
																			try {
																				// Synchronous consume; an IabException here is only
																				// printed, and no event is posted.
																				billingHelper
																						.consume(purchase);
																			} catch (IabException e) {
																				e.printStackTrace();
																			}
																		}
																	}

																	@Override
																	public void onFailure(
																			Call<StatusResponse> call,
																			Throwable throwable) {
																		Log.e(TAG,
																				"Error while getting inventory",
																				throwable);
																	}
																});
													}
												}
											}
										});
							} catch (IabHelper.IabAsyncInProgressException e) {
								Log.e(TAG, "Error while getting inventory", e);
							}
						}
					}
				});
		backend = LearningManager.getInstance();
	}

	/**
	 * If launchPurchaseFlow throws IabAsyncInProgressException, showError displays the
	 * purchase-start error and posts an error event.
	 */
	protected void purchaseCourse(Course course) {
		String payload = buildPayload(course);
		try {
			billingHelper.launchPurchaseFlow(this,
					course.getAppStoreCode(), RC_REQUEST_PURCHASE,
					new PurchaseListener(course), payload);
		} catch (IabHelper.IabAsyncInProgressException e) {
			showError(getString(R.string.error_purchase_start));
		}
	}

	private void showError(String errorMessage) {
		// A message containing "-1005:" skips the dialog. Every message, that one included, still
		// posts a sticky DefaultErrorResponse, so subscribers that register later also receive it.
		if (!errorMessage.contains("-1005:")) {
			DialogUtils.showMessage(this, errorMessage);
		}
		getEventBus().postSticky(new DefaultErrorResponse());
	}

	private String buildPayload(Course course) {
		// Serializes course ID, store code and stored user ID as JSON with keys a, b and c, e.g.
		// course 7 gives {"a":7,"b":...,"c":...}; isPayloadValid rebuilds it the same way.
		return new Gson().toJson(new PurchasePayload(course.getCourseId(),
				course.getAppStoreCode(),
				ServerGateway.getInstance().getStoredUserId(this)));
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (billingHelper != null) {
			billingHelper.dispose();
			// Nulling the helper is what the listeners' null checks detect after destroy.
			billingHelper = null;
		}
	}

	protected void onActivityResult(int requestCode, int resultCode,
			Intent data) {
		// Gives the helper first chance at the result and passes it to super only when the helper
		// returns false.
		if (billingHelper != null
				&& !billingHelper
						.handleActivityResult(requestCode, resultCode, data)) {
			super.onActivityResult(requestCode, resultCode, data);
		}
	}

	private boolean isPayloadValid(Purchase purchase, Course course) {
		String developerPayload = purchase.getDeveloperPayload();
		// Exact string match with a freshly built payload, so a different stored user ID or
		// another course fails the check.
		return buildPayload(course).equals(developerPayload);
	}

	/**
	 * Supplies the key passed to the IabHelper constructor in onCreate.
	 */
	protected abstract String getBillingKey();

	/**
	 * Last step of a purchase: posts StatusSuccessResponse(null) when consumption succeeded for
	 * the course's SKU. Otherwise it posts DefaultErrorResponse and calls showError, which posts a
	 * second, sticky error.
	 */
	private class ConsumeListener implements IabHelper.OnConsumeFinishedListener {
		private Course course;

		public ConsumeListener(Course course) {
			this.course = course;
		}

		@Override
		public void onConsumeFinished(Purchase purchase, IabResult result) {
			if (billingHelper != null) {
				if (result.isSuccess()
						&& purchase.getSku().equals(course.getAppStoreCode())) {
					getEventBus().post(new StatusSuccessResponse(null));
				} else {
					getEventBus().post(new DefaultErrorResponse());
					showError(getString(R.string.error_purchase_consume)
							+ result);
				}
			}
		}
	}

	/**
	 * Handles the purchase result: a failure or a payload mismatch shows an error and stops.
	 * Otherwise it fetches lesson status and, on success for the matching SKU, requests a sync for
	 * the course before consuming asynchronously with ConsumeListener.
	 */
	private class PurchaseListener implements
			IabHelper.OnIabPurchaseFinishedListener {
		private Course course;

		public PurchaseListener(Course course) {
			this.course = course;
		}

		public void onPurchaseFinished(IabResult result, final Purchase purchase) {
			if (billingHelper != null) {
				if (result.isFailure()) {
					showError(getString(R.string.error_purchase) + "\n"
							+ result);
					return;
				} else if (!isPayloadValid(purchase, course)) {
					showError(getString(R.string.error_purchase) + "\n"
							+ getString(R.string.error_purchase_auth));
					return;
				} else {
					backend.fetchLessonStatus(course.getCourseId(),
							new Callback<StatusResponse>() {
								@Override
								public void onResponse(Call<StatusResponse> call,
										Response<StatusResponse> response) {
									if (response.isSuccessful()) {
										// A SKU mismatch after a successful response does nothing:
										// no sync, no consume and no event.
										if (purchase.getSku().equals(
												course.getAppStoreCode())) {
											Bundle dataBundle = new Bundle();
											// The sync request carries the course ID under the key
											// "SyncAdapter#COURSE_ID".
											dataBundle.putInt(
													"SyncAdapter#COURSE_ID",
													course.getCourseId());
											AuthHelper
													.requestSync(
															BillingActivity.this,
															dataBundle);
											try {
												billingHelper
														.consumeAsync(
																purchase,
																new ConsumeListener(
																		course));
											} catch (IabHelper.IabAsyncInProgressException e) {
												showError(getString(R.string.error_consume));
											}
										}
									} else {
										// An unsuccessful response or a network failure posts a
										// non-sticky DefaultErrorResponse without showing a
										// dialog.
										getEventBus()
												.post(new DefaultErrorResponse(
														response));
									}
								}

								@Override
								public void onFailure(Call<StatusResponse> call,
										Throwable throwable) {
									getEventBus().post(
											new DefaultErrorResponse(throwable));
								}
							});
				}
			}
		}
	}

	/**
	 * Gson writes this to the developer payload and reads it back; the no-argument constructor
	 * gives Gson a way to create instances while parsing.
	 */
	public static class PurchasePayload {
		// field names are the JSON keys of the stored developer payload
		private int a;
		private String b;
		private String c;

		public PurchasePayload() {
		}

		/**
		 * a stores the course ID, b the app store code and c the user ID, in the order
		 * buildPayload passes them.
		 */
		public PurchasePayload(int courseId, String appStoreKey, String userId) {
			this.a = courseId;
			this.b = appStoreKey;
			this.c = userId;
		}
	}
}
