/*
 * Presents a premium purchase screen made of several parts. These are plan prices read from the
 * activity-scoped billing view model, three plan buttons that pick a product id, a continue button
 * that buys it, an auto-scrolling benefits carousel and a video child fragment. onCreate chooses
 * the layout and the default product. onViewCreated binds whatever views that layout has and sets
 * up prices, benefits and video, while onResume and onPause start and stop the carousel timer.
 * Most setup steps return or skip when their view is missing, so layouts can leave parts out.
 * selectedProductId is shared by the plan and continue listeners.
 */
package com.privolor.livewallpaper.theme.benefits;

import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.DrawableRes;
import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;
import androidx.lifecycle.ViewModelProvider;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.android.billingclient.api.SkuDetails;
import com.privolor.diamond.live.wallpaper.R;
import com.privolor.keyboard.adapter.SpaceItemDecoration;
import com.privolor.keyboard.theme.supercolor.callscreen.ExoPlayerFragment;
import com.privolor.keyboard.theme.utils.StringUtils;
import com.privolor.livewallpaper.theme.BillingViewModel;
import com.privolor.livewallpaper.theme.config.ScreenVariant;
import com.privolor.livewallpaper.theme.pricing.PriceFormat;

import io.reactivex.Flowable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.CompositeDisposable;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

public class PremiumPacksFragment extends Fragment {

    /* Params */

    /**
     * Layout to inflate, from the arguments or else from the screen variant.
     */
    private int layoutRes;

    /* Helpers */

    private BillingViewModel viewModel;
    /**
     * Rebuilt on each setupBenefits call and handed to the adapter by reference.
     */
    private List<BenefitItem> benefits;
    /**
     * Holds the auto-scroll subscriptions so they can be stopped together.
     */
    private CompositeDisposable compositeDisposable = new CompositeDisposable();

    /**
     * Product bought on continue; starts as the yearly id, onCreate switches it for the v3 layout,
     * and the plan buttons overwrite it.
     */
    private String selectedProductId = "annual_34";

    /* Event Handlers */

    private final RecyclerView.OnScrollListener scrollListener = new RecyclerView.OnScrollListener() {

        @Override
        public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
            // A user drag disposes the timer so only the finger moves the list; when the list
            // comes to rest, a disposed or absent timer is restarted.
            if (RecyclerView.SCROLL_STATE_DRAGGING == newState) {
                if (autoScrollDisposable != null) {
                    autoScrollDisposable.dispose();
                }
            } else if (newState == RecyclerView.SCROLL_STATE_IDLE) {
                // Idle states reached while the timer runs find it still live, so no second timer
                // is started.
                if (autoScrollDisposable == null || autoScrollDisposable.isDisposed()) {
                    startAutoScroll();
                }
            }
        }
    };

    private final View.OnClickListener continueClickListener = v -> {
        // Falls back to the lifetime product if the id is empty.
        if (StringUtils.isEmpty(selectedProductId)) {
            selectedProductId = "lifetime_60";
        }

        viewModel.buySku(selectedProductId);
    };

    private final View.OnClickListener planClickListener = v -> {
        // All three buttons are reset to the plain background first, then the clicked one gets the
        // outlined variant; an id not matched below clears every highlight but keeps the previous
        // selection.
        updateButtonBackgrounds();

        switch (v.getId()) {
            case R.id.premium_offer_btn_buy_monthly:
                selectedProductId = "monthly_14";
                highlightButton(this.monthlyButton);
                break;
            case R.id.premium_offer_btn_buy_yearly:
                selectedProductId = "annual_34";
                highlightButton(this.yearlyButton);
                break;
            case R.id.premium_offer_btn_buy_lifetime:
                selectedProductId = "lifetime_60";
                highlightButton(this.lifetimeButton);
                break;
        }
    };

    private void highlightButton(View button) {
        final @DrawableRes int res;

        // v1 uses the 8dp rounded outlined drawable and every other layout uses the 4dp one;
        // updateButtonBackgrounds makes the same split for the plain variants.
        if (layoutRes == R.layout.fragment_premium_packs_v1) {
            res = R.drawable.selector_button_grey_1affffff_stroke_ff8000_rounded_8dp;
        } else {
            res = R.drawable.selector_button_grey_1affffff_stroke_0099ff_rounded_4dp;
        }

        button.setBackgroundResource(res);
    }

    /* UI */

    private View videoContainer;
    private TextView weeklyPrice, monthlyPrice, yearlyPrice, lifetimePrice;
    private TextView monthlyButton, yearlyButton, lifetimeButton;
    private RecyclerView benefitsList;

    /* Helpers */

    private Disposable autoScrollDisposable;

    private void startAutoScroll() {
        // Called from onResume and the scroll listener; returns when the layout has no benefits
        // list.
        if (benefitsList == null) return;
        // Reset previous disposable.
        if (autoScrollDisposable != null) {
            // Disposing first keeps at most one timer ticking, even when onResume and the idle
            // listener both start one.
            autoScrollDisposable.dispose();
        }

        // Ticks every 42 ms on the computation scheduler and scrolls by 7 px on the main thread,
        // about 24 ticks or 167 px per second.
        autoScrollDisposable = Flowable.interval(
                42L,
                TimeUnit.MILLISECONDS,
                Schedulers.computation()
        ).observeOn(AndroidSchedulers.mainThread())
                .subscribe(l -> {
                    benefitsList.smoothScrollBy(7, 0);
                }, throwable -> Log.e(TAG, "autoScrollBenefits", throwable));

        // Added so that onPause's clear stops this timer too.
        compositeDisposable.add(autoScrollDisposable);
    }

    /* Public */

    public static PremiumPacksFragment newInstance() {
        // Sets no arguments, so onCreate takes the layout from ScreenVariant.
        return new PremiumPacksFragment();
    }

    /**
     * The layout id is stored under arg_layout, which onCreate reads back.
     */
    public static PremiumPacksFragment newInstance(int layoutRes) {
        Bundle b = new Bundle();
        b.putInt("arg_layout", layoutRes);
        PremiumPacksFragment f = new PremiumPacksFragment();
        f.setArguments(b);
        return f;
    }

    private static final String TAG = "PremiumPacksFragment";

    private void updateButtonBackgrounds() {
        final int res;
        if (layoutRes == R.layout.fragment_premium_packs_v1) {
            res = R.drawable.selector_button_grey_1affffff_rounded_8dp;
        } else {
            res = R.drawable.selector_button_grey_1affffff_rounded_4dp;
        }

        monthlyButton.setBackgroundResource(res);
        yearlyButton.setBackgroundResource(res);
        lifetimeButton.setBackgroundResource(res);
    }

    private void setupBenefits() {
        // Returns early when the layout lacks the list.
        if (benefitsList == null) return;

        benefits = new ArrayList<>();
        benefits.add(new BenefitItem("Remove Ads", R.drawable.ic_sub_noads));
        benefits.add(new BenefitItem("Unlock all wallpapers", R.drawable.ic_sub_unlock));
        benefits.add(new BenefitItem("Touch Effects", R.drawable.ic_sub_toucheffects));
        benefits.add(new BenefitItem("Overlay Particles", R.drawable.ic_sub_awesomevfx));

        BenefitAdapter adapter = new BenefitAdapter(getContext(), benefits);
        // Horizontal and not reversed, so the timer's positive x scroll moves the carousel
        // forward.
        LinearLayoutManager layoutManager = new LinearLayoutManager(getContext(), RecyclerView.HORIZONTAL, false);
        benefitsList.addItemDecoration(new SpaceItemDecoration((int) getResources().getDimension(R.dimen.recyclerview_items_margin), true));

        benefitsList.setLayoutManager(layoutManager);
        benefitsList.setAdapter(adapter);
        // This listener ties user drags and idle states to the auto-scroll timer.
        benefitsList.addOnScrollListener(scrollListener);
    }

    private void bindPrices() {
        // Weekly
        if (weeklyPrice != null) {
            SkuDetails pd = viewModel.getSkuDetails("monthly_1_99");
            // Each price block is skipped when its view or its SkuDetails is missing, leaving the
            // layout's own text in place.
            if (pd != null) {
                // Micros are scaled by six decimal places, so 1990000 micros becomes 1.990000,
                // which is then formatted and prefixed with the currency code.
                BigDecimal bd = BigDecimal.valueOf(pd.getPriceAmountMicros(), 6);
                final String priceFormatted = PriceFormat.prefixCurrency(PriceFormat.format2(bd), pd.getPriceCurrencyCode());
                weeklyPrice.setText(getString(R.string.premium_price_trial, priceFormatted));
            }
        }

        // Monthly
        if (monthlyPrice != null) {
            SkuDetails pd = viewModel.getSkuDetails("monthly_14");
            if (pd != null) {
                BigDecimal bd = BigDecimal.valueOf(pd.getPriceAmountMicros(), 6);
                final String priceFormatted = PriceFormat.prefixCurrency(PriceFormat.format2(bd), pd.getPriceCurrencyCode());
                monthlyPrice.setText(getString(R.string.premium_price_per_month,
                        priceFormatted));
            }
        }

        // Yearly
        if (yearlyPrice != null) {
            SkuDetails pd = viewModel.getSkuDetails("annual_34");
            if (pd != null) {
                BigDecimal bd = PriceFormat.fromMicros(pd.getPriceAmountMicros());
                final String priceFormatted = PriceFormat.prefixCurrency(PriceFormat.format2(bd), pd.getPriceCurrencyCode());
                yearlyPrice.setText(getString(R.string.premium_price_per_year,
                        priceFormatted));
            }
        }

        // Lifetime
        if (lifetimePrice != null) {
            SkuDetails pd = viewModel.getSkuDetails("lifetime_60");
            if (pd != null) {
                BigDecimal bd = BigDecimal.valueOf(pd.getPriceAmountMicros(), 6);
                final String priceFormatted = PriceFormat.prefixCurrency(PriceFormat.format2(bd), pd.getPriceCurrencyCode());
                // Lifetime shows the bare price with no per-period string.
                lifetimePrice.setText(priceFormatted);
            }
        }

        // Bind interaction
        if (monthlyButton != null) {
            // Plan listeners are attached only to buttons present in this layout.
            monthlyButton.setOnClickListener(planClickListener);
        }
        if (yearlyButton != null) {
            yearlyButton.setOnClickListener(planClickListener);
        }
        if (lifetimeButton != null) {
            lifetimeButton.setOnClickListener(planClickListener);
        }
    }

    private void setupVideo() {
        if (videoContainer == null) return;

        // The video is read from the app assets, and the thumbnail is passed as a resource name
        // rather than a resource id.
        String url = "asset:///diamonds.mp4";
        String thumb = getResources().getResourceName(R.drawable.wallpaper_thumb);
        ExoPlayerFragment player = ExoPlayerFragment.newInstance(url, thumb, 0.8f, 1);
        FragmentTransaction ft = getChildFragmentManager().beginTransaction();
        // replace, not add, so a player already in the container is swapped out rather than
        // stacked.
        ft.replace(R.id.premium_offer_video, player, "ExoPlayerFragment");
        ft.commit();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Scoped to the activity, so this fragment uses the same billing view model instance as
        // other activity-scoped users.
        viewModel = new ViewModelProvider(getActivity()).get(BillingViewModel.class);

        // Load by screenVariant if possible.
        Bundle b = getArguments();
        // With no arguments the layout comes from ScreenVariant. With arguments but no
        // "arg_layout" it falls back to v1. newInstance() sets no arguments.
        if (b == null) {
            ScreenVariant sv = ScreenVariant.load();
            layoutRes = sv.layoutRes;
        } else {
            layoutRes = b.getInt("arg_layout", R.layout.fragment_premium_packs_v1);
        }

        // The v3 layout preselects the monthly_1_99 product instead of annual_34.
        if (layoutRes == R.layout.fragment_premium_packs_v3) {
            this.selectedProductId = "monthly_1_99";
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        // Inflates whichever layout onCreate chose.
        return inflater.inflate(layoutRes, container, false);
    }

    @Override
    public void onPause() {
        // clear disposes the timer but leaves the container usable for the subscription that
        // onResume adds.
        compositeDisposable.clear();
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // onViewCreated runs before onResume, so benefitsList is already bound here.
        startAutoScroll();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        View closeButton = view.findViewById(R.id.premium_offer_btn_close);
        videoContainer = view.findViewById(R.id.premium_offer_video);
        benefitsList = view.findViewById(R.id.premium_offer_list_benefits);
        weeklyPrice = view.findViewById(R.id.premium_offer_price_weekly);
        monthlyPrice = view.findViewById(R.id.premium_offer_price_monthly);
        yearlyPrice = view.findViewById(R.id.premium_offer_price_yearly);
        lifetimePrice = view.findViewById(R.id.premium_offer_price_lifetime);
        monthlyButton = view.findViewById(R.id.premium_offer_btn_buy_monthly);
        yearlyButton = view.findViewById(R.id.premium_offer_btn_buy_yearly);
        lifetimeButton = view.findViewById(R.id.premium_offer_btn_buy_lifetime);
        View continueButton = view.findViewById(R.id.premium_offer_btn_continue);

        // Close pops the parent fragment manager's back stack.
        closeButton.setOnClickListener(v -> getParentFragmentManager().popBackStack());

        continueButton.setOnClickListener(continueClickListener);

        // Prices bind before the list and the video are set up, and each step checks its own
        // views.
        bindPrices();

        setupBenefits();

        setupVideo();
    }
}
