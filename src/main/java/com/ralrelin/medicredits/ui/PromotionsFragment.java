/*
 * Shows a scrolling list of promotion cards on a home tab and can reload it on request.
 * onCreateView installs an empty adapter and calls loadPromotions. loadPromotions shows a
 * touch-blocking loading overlay and asks MiscManager.fetchPromos to post its outcome to the event
 * bus. getPromotionsSuccess swaps in a new PromotionsAdapter built from the response body and
 * hides the overlay, while getPromotionsFailed only hides it and leaves whatever list was there.
 * Tapping a card passes its CourseSummary to the inherited listener in a Bundle, and the options
 * menu opens CourseActivity or InfoActivity.
 */
package com.ralrelin.medicredits.ui;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.graphics.drawable.VectorDrawableCompat;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.zalvivan.nmlearningcore.backend.rest.ResponseCallback;
import com.zalvivan.nmlearningcore.bl.logic.MiscManager;
import com.zalvivan.nmlearningcore.bo.CourseSummary;
import com.zalvivan.nmlearningcore.ui.BaseFragment;
import com.zalvivan.nmlearningcore.ui.OnFragmentInteractionListener;
import com.ralrelin.medicredits.R;
import com.ralrelin.medicredits.callbacks.GetPromotionsFailedEvent;
import com.ralrelin.medicredits.callbacks.GetPromotionsSuccessEvent;
import com.squareup.picasso.Picasso;

import java.text.DateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * Declares Refreshable, and reloadFromArguments below is the entry point for a host that wants a
 * fresh fetch.
 */
public class PromotionsFragment extends BaseFragment implements Refreshable {

    /**
     * Shared instance from MiscManager.getInstance(); this fragment uses it only to call
     * fetchPromos.
     */
    private final MiscManager promotionService = MiscManager.getInstance();
    /**
     * Both views are null until onCreateView assigns them, so loadPromotions and the bus handlers
     * must not run before then.
     */
    private RecyclerView cardList;
    private View loadingView;

    public static PromotionsFragment newInstance() {
        return new PromotionsFragment();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Set to true to allow the use of the options menu
        setHasOptionsMenu(true);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        View viewFrag = inflater.inflate(R.layout.fragment_promotions, container, false);

        loadingView = viewFrag.findViewById(R.id.loadingView);
        cardList = (RecyclerView) viewFrag.findViewById(R.id.cardList);
        // LinearLayoutManager defaults to vertical, giving one card per row from top to bottom.
        cardList.setLayoutManager(new LinearLayoutManager(getActivity()));

        // Starts with an empty list so the RecyclerView has an adapter before the asynchronous
        // fetch returns. The success handler replaces this adapter rather than filling its list.
        cardList.setAdapter(new PromotionsAdapter(new ArrayList<>(), listener));
        // Called only after loadingView is assigned, because loadPromotions makes it visible.
        loadPromotions();

        // Swallow touches so the list underneath can't be used while loading
        loadingView.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                return true;
            }
        });

        return viewFrag;
    }

    /**
     * Calls fetchPromos; the result comes back as a GetPromotionsSuccessEvent or
     * GetPromotionsFailedEvent on the event bus, not as a return value.
     */
    protected void loadPromotions() {
        // Shown first so the list stays covered for the whole request; each of the two bus
        // handlers hides it again.
        loadingView.setVisibility(View.VISIBLE);
        // getPromotionsSuccess and getPromotionsFailed take these same two event types, which is
        // how the outcome reaches them.
        promotionService.fetchPromos(new ResponseCallback(getEventBus(),
                GetPromotionsSuccessEvent.class, GetPromotionsFailedEvent.class));
    }

    @Override
    public int getTabIconResId() {
        return R.drawable.ic_home;
    }

    @Override
    public int getTitleResId() {
        return R.string.title_home;
    }

    /**
     * Builds a fresh adapter around the response body instead of changing the old list, so the
     * previous adapter and its list are simply dropped.
     */
    @org.greenrobot.eventbus.Subscribe
    public void getPromotionsSuccess(GetPromotionsSuccessEvent event) {
        cardList.setAdapter(new PromotionsAdapter(
                event.getResponse().body(), listener));
        loadingView.setVisibility(View.GONE);
    }

    @org.greenrobot.eventbus.Subscribe
    public void getPromotionsFailed(GetPromotionsFailedEvent event) {
        // Only the overlay is cleared and no error is shown; the list keeps its previous adapter,
        // which is empty after a first load.
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // Adds menu_home's items before delegating to super.
        getActivity().getMenuInflater().inflate(R.menu.menu_home, menu);
        super.onCreateOptionsMenu(menu, inflater);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        final boolean isSelected;

        // The two handled ids return true; any other id falls through to super, whose answer is
        // returned unchanged.
        switch (item.getItemId()) {
            case R.id.action_continue:
                Intent intentCourse = new Intent(getActivity(), CourseActivity.class);
                intentCourse.putExtra("CONTINUE", true);
                startActivity(intentCourse);
                isSelected = true;
                break;

            case R.id.action_info:
                Intent intentInfo = new Intent(getActivity(), InfoActivity.class);
                startActivity(intentInfo);
                isSelected = true;
                break;

            default:
                isSelected = super.onOptionsItemSelected(item);
        }

        return isSelected;
    }

    /**
     * The bundle is ignored. This reloads only when getActivity() returns non-null, so a call made
     * before the fragment is attached does nothing.
     */
    @Override
    public void reloadFromArguments(Bundle bundle) {
        if (getActivity() != null) {
            loadPromotions();
        }
    }

    /**
     * Inner class, so it reaches the fragment's getActivity(), getResources() and getString(). It
     * must not outlive the fragment.
     */
    private class PromotionsAdapter extends RecyclerView.Adapter<PromotionsAdapter.PromotionViewHolder> {

        /**
         * Fixed for this adapter's whole life; a new load makes a new adapter rather than changing
         * this list.
         */
        private final List<CourseSummary> promotions;
        /**
         * May be null, so the click handler checks it before each use.
         */
        private final OnFragmentInteractionListener listener;

        public PromotionsAdapter(List<CourseSummary> promotions, OnFragmentInteractionListener listener) {
            this.promotions = promotions;
            this.listener = listener;
        }

        @Override
        public PromotionViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            // The calendar icon is set here once per inflated view, not in onBindViewHolder,
            // because it is the same on every row and a recycled view keeps it.
            final View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.widget_promo_item, parent, false);

            final TextView dateText = (TextView) view.findViewById(R.id.textEndDate);
            // VectorDrawableCompat loads the vector resource on platform versions without native
            // vector support. Calling getTheme() on getActivity() means views may only be created
            // while the fragment is attached.
            Drawable drawableCompat = VectorDrawableCompat.create(getResources(), R.drawable.ic_calendar, getActivity().getTheme());
            dateText.setCompoundDrawablesWithIntrinsicBounds(drawableCompat, null, null, null);

            return new PromotionViewHolder(view);
        }

        @Override
        public void onBindViewHolder(PromotionViewHolder holder, int position) {
            // position runs from 0 to getItemCount()-1, and this list never changes, so get stays
            // in range.
            final CourseSummary promotion = promotions.get(position);
            // getDateInstance() formats in the default locale's date style, so the text differs by
            // device. getEndDate() must be non-null, or format throws.
            holder.dateText.setText(
                    DateFormat.getDateInstance().format(promotion.getEndDate()));
            holder.titleText.setText(promotion.getTitle());
            holder.descriptionText.setText(promotion.getDescription());

            // The URL is the rest_api_url string with getImage() appended directly, so any
            // separator has to come from one of the two. One placeholder covers both loading and
            // failure. into() on a recycled ImageView replaces the request the row made before.
            Picasso.with(getActivity()).load(getString(R.string.rest_api_url) + promotion.getImage())
                    .placeholder(R.drawable.promo_image_placeholder)
                    .error(R.drawable.promo_image_placeholder)
                    .into(holder.promoImage);

            // Every other row is mirrored so the image alternates sides
            holder.itemView.setLayoutDirection(position % 2 == 0 ?
                    View.LAYOUT_DIRECTION_LTR : View.LAYOUT_DIRECTION_RTL);

            // The click listener is replaced on every bind so a recycled row reports the promotion
            // it now shows, captured as promotion from this bind.
            holder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (null != listener) {
                        Bundle bundle = new Bundle();
                        // putParcelable requires CourseSummary to be Parcelable; the receiver must
                        // read the same PROMOTION_CLICKED key.
                        bundle.putParcelable("PROMOTION_CLICKED",  promotion);

                        listener.onFragmentInteraction(bundle);
                    }
                }
            });

        }

        @Override
        public int getItemCount() {
            return promotions.size();
        }

        public class PromotionViewHolder extends RecyclerView.ViewHolder {

            /**
             * Declares its own itemView alongside the one in RecyclerView.ViewHolder, both holding
             * the same view.
             */
            public final View itemView;
            public final TextView dateText;
            public final TextView titleText;
            public final TextView descriptionText;
            public final ImageView promoImage;

            /**
             * The child views are looked up once per inflated view, so onBindViewHolder only sets
             * values.
             */
            public PromotionViewHolder(View itemView) {
                super(itemView);

                this.itemView = itemView;
                this.dateText = (TextView) itemView.findViewById(R.id.textEndDate);
                this.titleText = (TextView) itemView.findViewById(R.id.textTitle);
                this.descriptionText = (TextView) itemView.findViewById(R.id.textDesc);
                this.promoImage = (ImageView) itemView.findViewById(R.id.promoImage);
            }
        }
    }
}
