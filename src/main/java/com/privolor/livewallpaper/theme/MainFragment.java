/*
 * Runs the wallpaper home screen and routes its taps to other screens or to billing. onViewCreated
 * finds the views, wires the gallery button, fills the offer prices and builds both carousels;
 * onResume then subscribes to carousel clicks and the offer countdown, and onPause drops those
 * subscriptions, so the adapters must exist before the first resume. Both view models are scoped
 * to the host activity and shared with its other fragments. A carousel tap opens a premium packs
 * screen, and the offer card stays hidden until the countdown reports time left, after which
 * tapping it starts the lifetime purchase.
 */
package com.privolor.livewallpaper.theme;

import android.graphics.Paint;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.privolor.diamond.live.wallpaper.R;
import com.privolor.livewallpaper.theme.analytics.WallpaperTracker;
import com.privolor.livewallpaper.theme.benefits.PremiumPacksFragment;
import com.privolor.livewallpaper.theme.gallery.GalleryFragment;
import com.privolor.livewallpaper.theme.pricing.PriceFormat;

import io.reactivex.disposables.CompositeDisposable;

import java.math.BigDecimal;
import java.util.concurrent.TimeUnit;

import org.joda.time.Period;
import org.joda.time.format.PeriodFormatter;
import org.joda.time.format.PeriodFormatterBuilder;

/**
 * Live wallpaper root screen fragment
 *
 * Displays the touch and overlay effect carousels and the lifetime discount offer.
 */
public class MainFragment extends Fragment {

    private WallpaperTracker tracker;

    private EffectAdapter touchAdapter;
    private EffectAdapter overlayAdapter;

    private View offerView;
    private TextView oldPriceView;
    private TextView newPriceView;
    private TextView countdownView;

    private CompositeDisposable disposables = new CompositeDisposable();
    private MainWallpaperViewModel viewModel;
    private BillingViewModel pricingViewModel;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        tracker = new WallpaperTracker(getContext());
        // Scoping to the activity rather than this fragment keeps the same view model instances
        // across fragments of that activity.
        viewModel = new ViewModelProvider(getActivity()).get(MainWallpaperViewModel.class);
        pricingViewModel = new ViewModelProvider(getActivity()).get(BillingViewModel.class);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflate the layout for this fragment
        return inflater.inflate(R.layout.fragment_wallpaper_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // The three price and countdown views sit inside the offer card, so they are looked up
        // from it rather than from the root.
        offerView = view.findViewById(R.id.wp_main_offer);
        oldPriceView = offerView.findViewById(R.id.offer_card_premium_price_old);
        newPriceView = offerView.findViewById(R.id.offer_card_premium_price_new);
        countdownView = offerView.findViewById(R.id.offer_card_premium_countdown);

        view.findViewById(R.id.wp_main_btn_gallery).setOnClickListener(v -> {
            tracker.logClickWallpapers();
            openGallery();
        });

        // Must run after the offer views are found, since it hides the card and writes into them.
        bindDiscountOffer();

        setupTouchCarousel(view);
        setupOverlayCarousel(view);
    }

    @Override
    public void onPause() {
        super.onPause();
        // Clearing stops click handling and the countdown ticks while paused; onResume subscribes
        // again, so taps made while paused are lost.
        disposables.clear();
    }

    @Override
    public void onResume() {
        // Both carousels ignore the tapped position: any touch effect opens the packs screen with
        // the v3 layout and any overlay effect opens it with the v2 layout.
        super.onResume();
        //noinspection ConstantConditions
        disposables.add(
            touchAdapter.getClickEvents()
            .subscribe(i -> openPremiumPacks(R.layout.fragment_premium_packs_v3),
               e -> Log.e("MainFragment", "carousel touch", e))
        );

        disposables.add(
            overlayAdapter.getClickEvents()
            .subscribe(i -> openPremiumPacks(R.layout.fragment_premium_packs_v2),
               e -> Log.e("MainFragment", "carousel overlay", e))
        );

        subscribeDiscount();
    }

    // Open premium packs fragment
    private void openPremiumPacks(int layoutRes) {
        // The screen is added on top of this one rather than replacing it, and the back stack
        // entry lets Back remove it again.
        FragmentTransaction fragTrans = getParentFragmentManager().beginTransaction();
        fragTrans.add(R.id.activity_simple_content, PremiumPacksFragment.newInstance(layoutRes), "PremiumPacksFragment");
        fragTrans.addToBackStack(null);
        fragTrans.commit();
    }

    // Open gallery fragment
    private void openGallery() {
        FragmentTransaction fragTrans = getParentFragmentManager().beginTransaction();
        fragTrans.add(R.id.activity_simple_content, new GalleryFragment(), "GalleryFragment");
        fragTrans.addToBackStack(null);
        fragTrans.commit();
    }

    private void setupTouchCarousel(View view) {
        touchAdapter = new EffectAdapter(getContext(),
                EffectItem.TOUCH_EFFECTS, R.drawable.shape_rect_3aa3cb_rounded_8);
        RecyclerView carousel = view.findViewById(R.id.wp_main_effect_carousel_touch);
        carousel.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        carousel.setAdapter(touchAdapter);
    }

    private void setupOverlayCarousel(View view) {
        overlayAdapter = new EffectAdapter(getContext(),
                EffectItem.OVERLAY_EFFECTS, R.drawable.shape_rect_8c4bce_rounded_8);
        RecyclerView carousel = view.findViewById(R.id.wp_main_effect_carousel_overlay);
        carousel.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.HORIZONTAL, false));
        carousel.setAdapter(overlayAdapter);
    }

    private void subscribeDiscount() {
        // Rechecked on every resume: without price details for the lifetime SKU the countdown is
        // never subscribed and the card stays hidden.
        if (pricingViewModel.getSkuDetails("lifetime_60") != null) {
            disposables.add(
                    viewModel.getPremiumCountdown()
                            .subscribe(this::renderCountdown,
                                    ex -> Log.e("MainFragment", "discountViewState", ex)));
        } else {
            offerView.setVisibility(View.GONE);
        }
    }

    private void bindDiscountOffer() {
        // Hidden here so the card only appears once renderCountdown sees an active countdown.
        offerView.setVisibility(View.GONE);

        // Strike-through marks the higher figure as the old price.
        oldPriceView.setPaintFlags(Paint.STRIKE_THRU_TEXT_FLAG);

        offerView.setOnClickListener(v -> {
            pricingViewModel.buySku("lifetime_60");
        });

        SkuDetails skuDetails = pricingViewModel.getSkuDetails("lifetime_60");
        if (skuDetails != null) {
            // The billing price is in micro-units, so 10,000,000 micros becomes 10; the old price
            // is then built from 10 × 1.3 = 13 before formatting.
            BigDecimal price = PriceFormat.fromMicros(skuDetails.getPriceAmountMicros());
            String realLifetime = PriceFormat.prefixCurrency(PriceFormat.format2(price), skuDetails.getPriceCurrencyCode());
            // The old price is shown 30% above the real one
            String fakeLifetime = PriceFormat.prefixCurrency(PriceFormat.format2(price.multiply(BigDecimal.valueOf(1.3D))), skuDetails.getPriceCurrencyCode());
            newPriceView.setText(realLifetime);
            oldPriceView.setText(fakeLifetime);
        }
    }

    private void renderCountdown(Countdown countdown) {
        boolean isActive = countdown.isActive();

        // Visibility is only written when it differs, so the per-second ticks do not reset the
        // card each time.
        if (isActive != (offerView.getVisibility() == View.VISIBLE)) {
            offerView.setVisibility(isActive ? View.VISIBLE : View.GONE);
        }

        // An inactive countdown, including the 0 sent to premium users, leaves the card hidden and
        // the text unchanged.
        if (!isActive) { return; }

        // The period uses only time fields, so hours are not folded into days; 3725 seconds
        // becomes 1 hour, 2 minutes and 5 seconds.
        Period p = new Period(TimeUnit.SECONDS.toMillis(countdown.getSecondsLeft()));

        // Every field prints with at least two digits, even when zero, so 3725 seconds reads 01h
        // 02m 05s and 0 reads 00h 00m 00s.
        PeriodFormatter pf = new PeriodFormatterBuilder()
                .printZeroAlways().minimumPrintedDigits(2).appendHours().appendSuffix("h ")
                .printZeroAlways().minimumPrintedDigits(2).appendMinutes().appendSuffix("m ")
                .printZeroAlways().minimumPrintedDigits(2).appendSeconds().appendSuffix("s")
                .toFormatter();

        countdownView.setText(pf.print(p));
    }
}
