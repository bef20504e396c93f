/*
 * Runs the main photo-editing screen. It decodes a picked image path from its arguments on a
 * background task, shows the bitmap, and opens tool fragments (blur, flares, overlays, filter,
 * adjust, edit, stickers, text) that report back through the listener interfaces it implements.
 * Edited images travel through BitmapHolder's static fields: a tool writes resultBitmap, and the
 * restore/apply callbacks copy it into currentBitmap and editedBitmap, then redisplay and resize
 * the canvas. Stickers and text are items of a CollageView; on save their matrices are rescaled
 * from view to bitmap coordinates and drawn over the image. Bottom menus live under
 * container_menu_bottom in two managers, the activity's and this fragment's child manager, so
 * back, exit, delete and deselect handling check both.
 */
package com.dallavan.reversevideo.adjust;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.ColorInt;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v7.widget.LinearLayoutCompat;
import android.text.TextPaint;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import dallavan.com.lib_filter.filter.FilterFragment;
import dallavan.com.lib_scrapbook.StickerAssets;
import dallavan.com.lib_scrapbook.adapter.IconAdapter;
import dallavan.com.lib_scrapbook.customview.dialog.ExitDialog;
import dallavan.com.lib_scrapbook.customview.indicators.ProgressIndicator;
import dallavan.com.lib_scrapbook.util.AssetBitmapLoader;
import dallavan.com.lib_scrapbook.util.BitmapDecoder;

import com.dallavan.reversevideo.AppState;
import com.dallavan.reversevideo.R;
import com.dallavan.reversevideo.callback.item.ItemActions;
import com.dallavan.reversevideo.callback.menu.ColorPickerListeners;
import com.dallavan.reversevideo.callback.menu.TextSettingsListeners;
import com.dallavan.reversevideo.fragment.edit.sticker.ColorPickerFragment;
import com.dallavan.reversevideo.fragment.edit.sticker.IconListFragment;
import com.dallavan.reversevideo.fragment.edit.sticker.OpacityFragment;
import com.dallavan.reversevideo.fragment.edit.text.TextInputEvents;
import com.dallavan.reversevideo.fragment.edit.text.TextInputFragment;
import com.dallavan.reversevideo.custom.picture.text.CollageItem;
import com.dallavan.reversevideo.custom.picture.text.CollageItemList;
import com.dallavan.reversevideo.custom.picture.text.CollageView;
import com.dallavan.reversevideo.custom.picture.text.StickerItem;
import com.dallavan.reversevideo.custom.picture.text.TextItem;
import com.dallavan.reversevideo.data.BitmapHolder;
import com.dallavan.reversevideo.model.StickerRecord;
import com.dallavan.reversevideo.model.TextRecord;
import com.dallavan.reversevideo.utils.DebugLog;
import com.dallavan.reversevideo.util.ImageSaver;
import com.dallavan.reversevideo.ui.fragment.base.BaseFragment;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;

import java.util.ArrayList;
import java.util.List;

public class MainEditFragment extends BaseFragment implements View.OnClickListener,
    FilterFragment.FilterListener, IconAdapter.OnIconClickListener,
    ExitDialog.ExitDialogListener, ColorPickerListeners.ColorPickerListener,
    TextSettingsListeners.TextSettingsListener,
    ItemActions.ItemActionListener,
    AdjustFragment.OnAdjustSavedListener, EditFragment.EditListener, OpacityFragment.OpacityListener,
    FlaresFragment.FlaresListener, TextInputEvents.TextInputListener
    , OverlayFragment.OverlayListener, BlurFragment.BlurListener, CollageItem.CollageItemListener
{

  /**
   * Created by LoadBitmapTask's constructor, shown in onPreExecute, and dismissed either by
   * showResult or by onPause; onPause also nulls it so a later showResult skips the dismiss.
   */
  private ProgressDialog progressDialog;
  private ImageView photoView, adsImage;
  /**
   * The image being edited and the base layer of the saved result; its width divided by the
   * collage view's width gives the factor that maps item matrices onto it at save time.
   */
  private Bitmap currentBitmap;
  /**
   * Comes from the arguments on first load and from shared preferences on reset; loadBlurImage
   * writes it to preferences so reset can decode the same file again.
   */
  private String blurImagePath;
  /**
   * Filled just before each decode so that widthPixels can be passed to BitmapDecoder as the
   * target width.
   */
  private DisplayMetrics displayMetrics;
  private StickerItem currentSticker;
  private LinearLayoutCompat blurButton;
  private LinearLayout overlayMenu, bottomLayout;
  /**
   * Set true only by btn_Overlay, which shows the overlay submenu; handleBackPress closes that
   * submenu on the first back press and offers the exit dialog only while this is false.
   */
  public boolean menuVisible;
  private FrameLayout photoContainer;
  private Animation shakeAnimation;
  private CollageView collageView;
  private RelativeLayout topBar;
  private HorizontalScrollView scrollView;
  /**
   * Measured inside adjustCanvasSize after layout; btn_text saves it to preferences as
   * "txt_height", so it is still 0 if text is opened before the first measurement runs.
   */
  private int scrollViewHeight = 0;
  private String pendingText, pendingLabel;
  private int menuHeight;
  private List<String> stickerIcons = new ArrayList<>();
  /**
   * Both record lists are cleared and rebuilt by collectLayers on every save, one record per
   * collage item of the matching type.
   */
  private ArrayList<StickerRecord> stickerRecords = new ArrayList<>();
  private ArrayList<TextRecord> textRecords = new ArrayList<>();
  private ArrayList<Bitmap> stickerBitmaps = new ArrayList<>();
  /**
   * Every TextItem created by addTextItem is appended here; the list is not read back anywhere in
   * this class.
   */
  private ArrayList<TextItem> textItems = new ArrayList<>();
  private RelativeLayout libraryContainer;
  private AdView adView;

  /**
   * The bundle goes through setArguments. loadBlurImage later reads "blur_pick_img" from getArguments().
   */
  public static MainEditFragment newInstance(Bundle data) {
    MainEditFragment fragment = new MainEditFragment();
    fragment.setArguments(data);
    return fragment;
  }

  @Override public void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    DebugLog.log("onViewCreated", " 1111");
  }

  /**
   * Back presses close the innermost open layer first: a text input in the child manager, then a
   * sticker, color or opacity menu in the activity manager, then a filter in container_library,
   * then the overlay submenu. Only when none of these is open does it ask whether to leave.
   */
  @Override public void handleBackPress() {
    Fragment menuBottom = getActivity().getSupportFragmentManager().findFragmentById(R.id.container_menu_bottom);
    Fragment menuBottomSmall = getChildFragmentManager().findFragmentById(R.id.container_menu_bottom);
    // The text input is added to the child manager in onClick and onItemFocused, so it must be
    // popped from getChildFragmentManager; the collage selection is cleared before the pop.
    if (menuBottomSmall != null && menuBottomSmall instanceof TextInputFragment) {
      clearSelection();
      getChildFragmentManager().popBackStack();
    } else {
      if (menuBottom != null) {
        // Closing the sticker menu also clears the selection; the color picker and opacity menus
        // pop one entry and leave the selected item as it is.
        if (menuBottom instanceof StickerFragment) {
          clearSelection();
          getActivity().getSupportFragmentManager().popBackStack();
        } else if (menuBottom instanceof ColorPickerFragment) {
          getActivity().getSupportFragmentManager().popBackStack();
        } else if (menuBottom instanceof OpacityFragment) {
          getActivity().getSupportFragmentManager().popBackStack();
        }
      } else {
        Fragment fragmentOverlay = getActivity().getSupportFragmentManager().findFragmentById(R.id.container_library);
        if (fragmentOverlay != null && fragmentOverlay instanceof FilterFragment) {
          Log.d("cccccc ", "111 ");
          getActivity().getSupportFragmentManager().popBackStack();
        } else {
          if (menuVisible) {
            hideOverlayMenu();
            menuVisible = false;
          } else {
            DebugLog.log("menuCheck ", " 2222222");
            // The dialog gets this fragment as its listener, and setCancelable(false) stops a back
            // press or outside touch from dismissing it without a choice.
            final ExitDialog dialog = new ExitDialog(getActivity(), this);
            dialog.setCancelable(false);
            dialog.show();
          }
        }
      }
    }
  }

  @Override
  public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    View view = inflater.inflate(R.layout.fragment_blur, container, false);
    return view;
  }

  @Override
  public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
    super.onViewCreated(view, savedInstanceState);
    DebugLog.log("onCreateView");
    // The keyboard is kept hidden while the screen opens; the same mode is set again after the
    // views are bound and the image load has started.
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    // Load shake animation which is defined in res --> anim --> shake.xml
    shakeAnimation = AnimationUtils.loadAnimation(getActivity(), R.anim.shake);
    // setupAds uses getView(), which only returns the view once onCreateView has returned, so it
    // works here and not earlier. The shake animation is loaded first because bindViews starts it
    // on the ads image.
    setupAds();
    bindViews(view);
    // Runs after bindViews because both of its paths use photoView and the measured views.
    loadBlurImage();
    getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
    DebugLog.log("onViewCreated");
  }

  private void setupAds() {
    adView = getView().findViewById(R.id.lib_adView);
    AdRequest adRequest = new AdRequest.Builder().build();
    adView.loadAd(adRequest);
  }

  private void bindViews(View view) {
    photoView = view.findViewById(R.id.img_photo);
    blurButton = view.findViewById(R.id.btn_Blur);
    view.findViewById(R.id.btn_Overlay).setOnClickListener(this);
    view.findViewById(R.id.btn_Filter).setOnClickListener(this);
    view.findViewById(R.id.btn_Adjust).setOnClickListener(this);
    view.findViewById(R.id.btn_Edit).setOnClickListener(this);
    view.findViewById(R.id.overlay_texture).setOnClickListener(this);
    view.findViewById(R.id.overlay_noise).setOnClickListener(this);
    view.findViewById(R.id.btn_Flare).setOnClickListener(this);
    view.findViewById(R.id.btn_sticker).setOnClickListener(this);
    view.findViewById(R.id.btn_text).setOnClickListener(this);
    view.findViewById(R.id.btn_library_exit).setOnClickListener(this);
    view.findViewById(R.id.btn_library_reset).setOnClickListener(this);
    view.findViewById(R.id.btn_library_save).setOnClickListener(this);
    view.findViewById(R.id.lib_btn_ads).setOnClickListener(this);
    adsImage = view.findViewById(R.id.img_ads);
    adsImage.startAnimation(shakeAnimation);
    blurButton.setOnClickListener(this);
    scrollView = view.findViewById(R.id.hscrollView);
    overlayMenu = view.findViewById(R.id.overlay_menu);
    photoContainer = view.findViewById(R.id.container_photo);
    topBar = view.findViewById(R.id.topBar);
    collageView = view.findViewById(R.id.collageview_photo);
    libraryContainer = view.findViewById(R.id.container_library);
  }

  /**
   * Called on the UI thread when loading finishes. The bitmap is also stored as
   * BitmapHolder.editedBitmap so that later tools and the no-argument path of loadBlurImage start
   * from it.
   */
  private void showImage() {
    DebugLog.log("setImageView  " + currentBitmap);
    photoView.setImageBitmap(currentBitmap);
    BitmapHolder.editedBitmap = currentBitmap;
    adjustCanvasSize();
  }

  /**
   * Limits the collage view's height to the space left between the top bars and the bottom menus.
   * currentBitmap must be non-null when the posted code runs.
   */
  private void adjustCanvasSize() {

    // Posting to the view queue defers the measurement until after layout, when the heights read
    // below are no longer 0.
    libraryContainer.post(new Runnable() {
      @Override public void run() {
        scrollViewHeight = scrollView.getHeight();
        DebugLog.log("mAdView "
            + adView.getHeight()
            + "__"
            + topBar.getHeight()
        );
        int toolbarHeight = topBar.getHeight() + adView.getHeight();
        int bottomMenuHeight = overlayMenu.getHeight() + scrollViewHeight;
        int blankSpace =
            libraryContainer.getHeight() - (toolbarHeight
                + (scrollViewHeight + overlayMenu.getHeight()));

        // Example: container 1600, top bar 120, ad 150, overlay menu 100 and scroll view 200 leave
        // 1600 - (270 + 300) = 1030. A bitmap 1200 tall gets a collage 1030 tall with wrap-content
        // (-2) width; a bitmap 900 tall gets wrap-content in both directions.
        if (currentBitmap.getHeight() > blankSpace) {
          FrameLayout.LayoutParams wrapParams = new FrameLayout.LayoutParams(-2, blankSpace);
          collageView.setLayoutParams(wrapParams);
        } else {
          DebugLog.log("bbbbbbbbb ", "22222");
          FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(-2, -2);
          collageView.setLayoutParams(layoutParams);
        }
      }
    });
  }

  @Override public void onResume() {
    super.onResume();
    DebugLog.log("setNotTouchAll");
  }

  /**
   * Takes one of two paths. With arguments it decodes the picked file off the UI thread; without
   * them it reuses the bitmap already held in BitmapHolder.editedBitmap.
   */
  public void loadBlurImage() {
    if (getArguments() != null) {
      // the arguments hold an image path: decode the bitmap from it
      blurImagePath = getArguments().getString("blur_pick_img", null);
      // Saving the path lets btn_library_reset decode the original file again later, after the
      // arguments are no longer read.
      PreferenceManager.getDefaultSharedPreferences(getActivity())
          .edit()
          .putString("com.dallavan.keys.PATH", blurImagePath)
          .apply();

      displayMetrics = new DisplayMetrics();
      getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
      // If the "blur_pick_img" key is missing the path is null, decoding is skipped, currentBitmap
      // stays null on first load, and showResult finishes the activity.
      new LoadBitmapTask(getActivity()).execute();
    } else {
      // restore the bitmap kept in BitmapHolder
      currentBitmap = BitmapHolder.editedBitmap;
      // This path displays the held bitmap directly, so it needs an earlier load to have stored
      // one.
      photoView.setImageBitmap(currentBitmap);
      adjustCanvasSize();
    }
  }

  /**
   * Commits a tool's result: resultBitmap becomes both the shown image and editedBitmap, and the
   * canvas height is fitted to it again.
   */
  @Override
  public void restoreBlurBitmap() {
    currentBitmap = BitmapHolder.resultBitmap;
    BitmapHolder.editedBitmap = currentBitmap;
    photoView.setImageBitmap(currentBitmap);
    adjustCanvasSize();
    DebugLog.log("backpress ");
  }

  /**
   * Same commit as restoreBlurBitmap: resultBitmap becomes the shown image and editedBitmap, then
   * the canvas size is recomputed.
   */
  @Override public void restoreOverlayBitmap() {
    currentBitmap = BitmapHolder.resultBitmap;
    BitmapHolder.editedBitmap = currentBitmap;
    photoView.setImageBitmap(currentBitmap);
    DebugLog.log("backpress ");
    adjustCanvasSize();
  }

  /**
   * Shows resultBitmap as a preview only. editedBitmap keeps the last committed image and the
   * canvas size is not recomputed.
   */
  @Override public void previewOverlayBitmap() {
    currentBitmap = BitmapHolder.resultBitmap;
    DebugLog.log("backPressOverlay  " + currentBitmap);
    photoView.setImageBitmap(currentBitmap);
  }

  /**
   * Pops the top entry of the activity back stack first, then stores the supplied bitmap as
   * resultBitmap, currentBitmap and editedBitmap, so all three refer to the same image.
   */
  @Override
  public void applyBitmap(Bitmap bitmap) {
    getActivity().getSupportFragmentManager().popBackStack();
    BitmapHolder.resultBitmap = bitmap;
    currentBitmap = BitmapHolder.resultBitmap;
    BitmapHolder.editedBitmap = currentBitmap;
    photoView.setImageBitmap(currentBitmap);
    DebugLog.log("backpress ");
    adjustCanvasSize();
  }

  @Override
  public void popFragment() {
    getActivity().getSupportFragmentManager().popBackStack();
  }

  @Override
  public void onAdjustSaved() {
    currentBitmap = BitmapHolder.resultBitmap;
    BitmapHolder.editedBitmap = currentBitmap;
    photoView.setImageBitmap(currentBitmap);
    DebugLog.log("backpress ");
    adjustCanvasSize();
  }

  @Override
  public void restoreFlareBitmap() {
    currentBitmap = BitmapHolder.resultBitmap;
    BitmapHolder.editedBitmap = currentBitmap;
    photoView.setImageBitmap(currentBitmap);
    DebugLog.log("backpress ");
    adjustCanvasSize();
  }

  @Override
  public void finishActivity() {
    getActivity().finish();
  }

  /**
   * Alpha is offset + 20, so an offset of 0 gives 20. The value is stored globally and set on the
   * current sticker, which keeps it for save time. The current item must be a non-null
   * StickerItem, or the cast fails.
   */
  @Override public void setItemSize(int offset) {
    StickerItem currentItem = (StickerItem) collageView.getCurrentItem();
    AppState.stickerAlpha = offset + 20;
    currentItem.setAlpha(AppState.stickerAlpha);
    collageView.invalidate();
  }

  /**
   * The three fragment lookups are made once per click. The text input is found in the child
   * manager, while the tool screens and the other bottom menus are found in the activity's
   * manager.
   */
  @Override
  public void onClick(View v) {
    Fragment editScreenFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.content_main_pic);
    Fragment menuBottom = getActivity().getSupportFragmentManager().findFragmentById(R.id.container_menu_bottom);
    Fragment menuBottomSmall = getChildFragmentManager().findFragmentById(R.id.container_menu_bottom);

    switch (v.getId()) {
      case R.id.btn_library_exit:

        //hide sub-menu
        overlayMenu.setVisibility(View.INVISIBLE);

        DebugLog.log("EditStickerFragment " + editScreenFragment);
        // Nothing beyond hiding the submenu happens unless a fragment sits in content_main_pic.
        if (editScreenFragment != null) {
          if (menuBottomSmall != null && menuBottomSmall instanceof TextInputFragment) {
            collageView.hideKeyboard();
            getChildFragmentManager().popBackStack();
          } else {
            if (menuBottom != null) {
              if (menuBottom != null && (menuBottom instanceof StickerFragment
                  || menuBottom instanceof ColorPickerFragment
                  || menuBottom instanceof OpacityFragment)) {
                DebugLog.log("btn_text 33333");
                FragmentManager fm = getActivity().getSupportFragmentManager();
                int lastAction = 0;
                // The loop leaves lastAction holding the value from the highest index only, or 0
                // when the count is 0. Values 0, 1 and 2 lead to one, two or three popBackStack() calls; any
                // other value pops nothing.
                for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                  lastAction = fm.getBackStackEntryAt(i).getId();
                }
                switch (lastAction) {
                  case 0:
                    getActivity().getSupportFragmentManager().popBackStack();
                    break;
                  case 1:
                    getActivity().getSupportFragmentManager().popBackStack();
                    getActivity().getSupportFragmentManager().popBackStack();
                    break;
                  case 2:
                    getActivity().getSupportFragmentManager().popBackStack();
                    getActivity().getSupportFragmentManager().popBackStack();
                    getActivity().getSupportFragmentManager().popBackStack();
                    break;
                  default:
                    break;
                }
              }
            } else {
              // The exit dialog appears only when no bottom menu is open and this fragment is the
              // one shown in content_main_pic.
              if (editScreenFragment instanceof MainEditFragment) {
                final ExitDialog dialog = new ExitDialog(getActivity(), this);
                dialog.setCancelable(false);
                dialog.show();
              }
            }
          }
        }

        break;

      // Reset re-decodes the file whose path loadBlurImage saved, scaled to the current screen
      // width, once the user confirms.
      case R.id.btn_library_reset:
        blurImagePath = PreferenceManager.getDefaultSharedPreferences(
            getActivity()).getString("com.dallavan.keys.PATH", null);
        displayMetrics = new DisplayMetrics();
        getActivity().getWindowManager().getDefaultDisplay().getMetrics(displayMetrics);
        showConfirmDialog(getString(R.string.Confirm),
            getString(R.string.reset_image),
            new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int which) {

                // Decoding runs on the UI thread inside the "yes" callback. The result replaces
                // editedBitmap and the shown image, but currentBitmap's change is not followed by
                // a canvas resize.
                BitmapDecoder imageHandler =
                    new BitmapDecoder(getActivity().getApplicationContext());
                BitmapHolder.editedBitmap = imageHandler.decode(blurImagePath, displayMetrics.widthPixels);
                currentBitmap = BitmapHolder.editedBitmap;
                photoView.setImageBitmap(currentBitmap);
              }
            }, getString(R.string.yes),
            new DialogInterface.OnClickListener() {
              @Override public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
              }
            }, getString(R.string.no)
        );

        break;

      // Deselecting first leaves no item selected while its layers are collected. Any open text or
      // sticker menu is closed the same way as in btn_library_exit before the image is composited
      // and saved.
      case R.id.btn_library_save:
        collageView.deselectAll();
        DebugLog.log("EditStickerFragment " + editScreenFragment);
        if (editScreenFragment != null) {
          if (menuBottomSmall != null && menuBottomSmall instanceof TextInputFragment) {
            collageView.hideKeyboard();
            getChildFragmentManager().popBackStack();
          } else {
            if (menuBottom != null) {
              if (menuBottom != null && (menuBottom instanceof StickerFragment
                  || menuBottom instanceof ColorPickerFragment
                  || menuBottom instanceof OpacityFragment)) {
                DebugLog.log("btn_text 33333");
                FragmentManager fm = getActivity().getSupportFragmentManager();
                int lastAction = 0;
                for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                  lastAction = fm.getBackStackEntryAt(i).getId();
                }
                switch (lastAction) {
                  case 0:
                    getActivity().getSupportFragmentManager().popBackStack();
                    break;
                  case 1:
                    getActivity().getSupportFragmentManager().popBackStack();
                    getActivity().getSupportFragmentManager().popBackStack();
                    break;
                  case 2:
                    getActivity().getSupportFragmentManager().popBackStack();
                    getActivity().getSupportFragmentManager().popBackStack();
                    getActivity().getSupportFragmentManager().popBackStack();
                    break;
                  default:
                    break;
                }
              }
            }
          }
        }

        DebugLog.log("saveeeeee  " + createFinalBitmap());
        // The composited bitmap from createFinalBitmap is handed to ImageSaver's task, which runs
        // on its own after execute().
        ImageSaver.ImageSaveTask imageSaver =
            new ImageSaver.ImageSaveTask(getActivity(), createFinalBitmap());
        imageSaver.execute();

        break;
      // Both overlay buttons open OverlayFragment, and the "overlay" string ("NOISE" or "TEXTURE")
      // selects its mode. add() keeps this fragment's view underneath, and the back-stack entry
      // lets back close the overlay.
      case R.id.overlay_noise:
        Log.d("overlay_texture 2222", " ");
        Bundle dataNoise = new Bundle();
        dataNoise.putString("overlay", "NOISE");

        getActivity().getSupportFragmentManager()
            .beginTransaction()
            .setCustomAnimations(R.anim.lidow_slide_right_enter,
                R.anim.lidow_slide_left_exit,
                R.anim.lidow_slide_left_enter,
                R.anim.lidow_slide_left_exit)
            .add(R.id.content_main_pic, OverlayFragment.newInstance(dataNoise, this))
            .addToBackStack("OverlayFragment")
            .commit();

        break;
      case R.id.overlay_texture:
        Log.d("overlay_texture 11111", " ");
        Bundle dataTexture = new Bundle();
        dataTexture.putString("overlay", "TEXTURE");

        getActivity().getSupportFragmentManager()
            .beginTransaction()
            .setCustomAnimations(R.anim.lidow_slide_right_enter,
                R.anim.lidow_slide_left_exit,
                R.anim.lidow_slide_left_enter,
                R.anim.lidow_slide_left_exit)
            .add(R.id.content_main_pic, OverlayFragment.newInstance(dataTexture, this))
            .addToBackStack("OverlayFragment")
            .commit();

        break;
      // Each tool button hides the submenu and stacks its tool over content_main_pic with this
      // fragment as listener; the tool reports back through the restore or apply callbacks above.
      case R.id.btn_Blur:
        menuVisible = false;
        overlayMenu.setVisibility(View.INVISIBLE);

        getActivity().getSupportFragmentManager()
            .beginTransaction()
            .setCustomAnimations(R.anim.lidow_slide_right_enter,
                R.anim.lidow_slide_left_exit,
                R.anim.lidow_slide_left_enter,
                R.anim.lidow_slide_left_exit)
            .add(R.id.content_main_pic, BlurFragment.newInstance(this))
            .addToBackStack("BlurFragment")
            .commit();
        break;
      case R.id.btn_Flare:
        menuVisible = false;
        overlayMenu.setVisibility(View.INVISIBLE);

        getActivity().getSupportFragmentManager()
            .beginTransaction()
            .setCustomAnimations(R.anim.lidow_slide_right_enter,
                R.anim.lidow_slide_left_exit,
                R.anim.lidow_slide_left_enter,
                R.anim.lidow_slide_left_exit)
            .add(R.id.content_main_pic, FlaresFragment.newInstance(this))
            .addToBackStack("FlaresFragment")
            .commit();
        break;

      // Only shows the submenu holding overlay_texture and overlay_noise; menuVisible lets back
      // close it.
      case R.id.btn_Overlay:
        menuVisible = true;
        overlayMenu.setVisibility(View.VISIBLE);

        break;
      case R.id.btn_Filter:
        menuVisible = false;
        overlayMenu.setVisibility(View.INVISIBLE);

        // The filter goes into container_library, the container handleBackPress checks for a
        // FilterFragment. It receives the current bitmap as input.
        getActivity().getSupportFragmentManager()
            .beginTransaction()
            .setCustomAnimations(R.anim.lidow_slide_right_enter,
                R.anim.lidow_slide_left_exit,
                R.anim.lidow_slide_left_enter,
                R.anim.lidow_slide_left_exit)
            .add(R.id.container_library, FilterFragment.newInstance(currentBitmap, null, MainEditFragment.this))
            .addToBackStack("SquareFragment")
            .commit();

        break;
      case R.id.btn_Adjust:

        //hide sub-menu
        overlayMenu.setVisibility(View.INVISIBLE);

        getActivity().getSupportFragmentManager()
            .beginTransaction()
            .setCustomAnimations(R.anim.lidow_slide_right_enter,
                R.anim.lidow_slide_left_exit,
                R.anim.lidow_slide_left_enter,
                R.anim.lidow_slide_left_exit)
            .add(R.id.content_main_pic,
                AdjustFragment.newInstance(this))
            .addToBackStack("AdjustFragment")
            .commit();
        break;

      case R.id.btn_Edit:
        menuVisible = false;
        //hide sub-menu
        overlayMenu.setVisibility(View.INVISIBLE);

        getActivity().getSupportFragmentManager()
            .beginTransaction()
            .setCustomAnimations(R.anim.lidow_slide_right_enter,
                R.anim.lidow_slide_left_exit,
                R.anim.lidow_slide_left_enter,
                R.anim.lidow_slide_left_exit)
            .add(R.id.content_main_pic,
                EditFragment.newInstance(null, MainEditFragment.this))
            .addToBackStack(EditFragment.class.getSimpleName())
            .commit();
        break;
      case R.id.btn_sticker:

        menuVisible = false;

        overlayMenu.setVisibility(View.INVISIBLE);

        List<String> lisStickerIcon = new ArrayList<>();

        // Builds five thumbnails, one per group "sticker1" to "sticker5", from the first icon of
        // each group. Each group must exist in stickerGroups and be non-empty, or get(0) fails.
        for (int i = 1; i <= 5; i++) {

          stickerIcons = StickerAssets.stickerGroups.get("sticker" + i);
          lisStickerIcon.add(stickerIcons.get(0));
          Log.d("lisStickerIcon ", " " + lisStickerIcon.get(i - 1));
        }

        // The sticker menu goes into the activity's container_menu_bottom and is given
        // container_library as the container for its own icon list, which onIconSelected later
        // pops.
        getActivity().getSupportFragmentManager()
            .beginTransaction()
            .setCustomAnimations(R.anim.free_menu_up,
                R.anim.free_menu_down,
                R.anim.free_menu_pop_enter,
                R.anim.free_menu_pop_exit)
            .add(R.id.container_menu_bottom,
                StickerFragment.newInstance(lisStickerIcon,
                    MainEditFragment.this,
                    R.id.container_library))
            .addToBackStack(StickerFragment.class.getSimpleName())
            .commit();

        break;
      // Opens the text input in the child manager and immediately adds a new empty text item with
      // the keyboard shown.
      case R.id.btn_text:
        menuVisible = false;
        overlayMenu.setVisibility(View.INVISIBLE);
        collageView.refreshSelection();

        // The measured scroll view height is stored as a string under "txt_height", where it can
        // be read elsewhere through the default preferences.
        PreferenceManager.getDefaultSharedPreferences(getActivity())
            .edit()
            .putString("txt_height", String.valueOf(scrollViewHeight))
            .apply();
        getChildFragmentManager().beginTransaction()
            .setCustomAnimations(R.anim.free_menu_up,
                R.anim.free_menu_down,
                R.anim.free_menu_pop_enter,
                R.anim.free_menu_pop_exit)

            .add(R.id.container_menu_bottom,
                TextInputFragment.newInstance(R.id.collageview_photo,
                    MainEditFragment.this, this))
            .addToBackStack(TextInputFragment.class.getSimpleName())
            .commit();
        // commit() is asynchronous, so the text item is added and the keyboard requested before
        // the input fragment's view exists.
        addTextItem();
        break;
      case R.id.lib_btn_ads:
        adsHelper.show();
        break;
    }
  }

  public void hideOverlayMenu() {
    overlayMenu.setVisibility(View.INVISIBLE);
  }

  /**
   * Runs when an icon is picked in the sticker icon list. It closes the list if it is still in
   * container_library, then places the sticker.
   */
  @Override
  public void onIconSelected(String path) {
    Fragment mIconFragment = getActivity().getSupportFragmentManager().findFragmentById(R.id.container_library);

    DebugLog.log("mIconFragment " + mIconFragment);
    if (mIconFragment != null && mIconFragment instanceof IconListFragment) {
      getActivity().getSupportFragmentManager().popBackStack();
    }
    addStickerView(path);
  }

  /**
   * Creates a sticker item on the collage with this fragment as its listener, so selection, focus,
   * move, delete and deselect events come back here.
   */
  private void addStickerView(String path) {
    StickerItem stickerItem = new StickerItem(collageView);
    stickerItem.setListener(this);
    // The asset is loaded three times, once for stickerBitmaps, once for the log line and once for
    // the item; each call returns its own bitmap.
    stickerBitmaps.add(AssetBitmapLoader.load(getResources(), path));
    DebugLog.log("addStickerView ",
        " " + AssetBitmapLoader.load(getResources(), path)
    );
    stickerItem.setBitmap(AssetBitmapLoader.load(getResources(), path));
    collageView.addItem(stickerItem);

    // The global alpha is synced to the new sticker's alpha, so the opacity menu starts from this
    // sticker's value.
    AppState.stickerAlpha = stickerItem.getAlpha();
    collageView.invalidate();
  }

  /**
   * For text items only: the keyboard is hidden, and if the open text input is on tab 0 that tab
   * is selected again.
   */
  @Override public void onItemSelected(CollageItem item) {
    if (item instanceof TextItem) {
      Fragment menuSmall = getChildFragmentManager().findFragmentById(R.id.container_menu_bottom);
      DebugLog.log("dismissKeyboard " + menuSmall);
      collageView.hideKeyboard();
      if (menuSmall != null && menuSmall instanceof TextInputFragment) {
        int currentTab = ((TextInputFragment) menuSmall).getSelectedTab();
        if (currentTab == 0) {
          ((TextInputFragment) menuSmall).selectTab(0);
          DebugLog.log("dismissKeyboard 1");
        }
      }
    }
  }

  /**
   * Any NullPointerException, such as one from a collageView that is still null, is printed and
   * ignored, so callers can clear the selection at any time.
   */
  public void clearSelection() {

    try {

      collageView.deselectAll();
    } catch (NullPointerException e) {
      e.printStackTrace();
    }
  }

  @Override public void onItemMoved(final CollageItem item) {
  }

  /**
   * Here menuSmall is the activity-level bottom menu and menuBottom the child-level one. When an
   * item is deleted, any text input and any sticker, color or opacity menu tied to it are closed.
   */
  @Override public void onItemDeleted(final CollageItem item) {
    Fragment menuSmall = getActivity().getSupportFragmentManager().findFragmentById(R.id.container_menu_bottom);
    Fragment menuBottom = getChildFragmentManager().findFragmentById(R.id.container_menu_bottom);
    Log.d("onItemDeleted ", " " + menuSmall + "__" + menuBottom);

    DebugLog.log("fragment1 " + menuSmall);
    if (menuBottom != null && menuBottom instanceof TextInputFragment) {
      Log.d("onItemDeleted ", " 111111 ");
      collageView.hideKeyboard();
      // Popping by tag with POP_BACK_STACK_INCLUSIVE removes the most recent TextInputFragment
      // entry together with every entry above it.
      getChildFragmentManager().popBackStack(TextInputFragment.class.getSimpleName(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
    }

    // The same pop routine as in onClick: the id of the last back-stack entry decides how many
    // entries to pop.
    if (menuSmall != null
        && (menuSmall instanceof StickerFragment
        || menuSmall instanceof ColorPickerFragment
        || menuSmall instanceof OpacityFragment)) {
      DebugLog.log("btn_text 33333");
      FragmentManager fm = getActivity().getSupportFragmentManager();
      int lastAction = 0;
      for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
        lastAction = fm.getBackStackEntryAt(i).getId();
      }
      switch (lastAction) {
        case 0:
          getActivity().getSupportFragmentManager().popBackStack();
          break;
        case 1:
          getActivity().getSupportFragmentManager().popBackStack();
          getActivity().getSupportFragmentManager().popBackStack();
          break;
        case 2:
          getActivity().getSupportFragmentManager().popBackStack();
          getActivity().getSupportFragmentManager().popBackStack();
          getActivity().getSupportFragmentManager().popBackStack();
          break;
        default:
          break;
      }
    }
  }

  /**
   * Focusing an item opens the editor that fits it. Stickers get the color picker in the activity
   * container, and text gets the text input in the child container.
   */
  @Override public void onItemFocused(CollageItem item, boolean getAction) {
    Fragment menuSmall = getActivity().getSupportFragmentManager().findFragmentById(R.id.container_menu_bottom);
    Fragment menuBottom = getChildFragmentManager().findFragmentById(R.id.container_menu_bottom);
    DebugLog.log("curFragment ", " " + menuSmall);
    if (item instanceof StickerItem) {
      DebugLog.log("curFragment ", " 000");
      // If a color picker is already showing nothing is added, so focusing another sticker does
      // not stack a second copy.
      if (menuSmall instanceof ColorPickerFragment) {
        DebugLog.log("curFragment ", " 111");
      } else {
        DebugLog.log("curFragment ", " 222");
        getActivity().getSupportFragmentManager()
            .beginTransaction()
            .setCustomAnimations(R.anim.free_menu_up,
                R.anim.free_menu_down,
                R.anim.free_menu_pop_enter,
                R.anim.free_menu_pop_exit)
            .add(R.id.container_menu_bottom,
                ColorPickerFragment.newInstance(this))
            .addToBackStack(ColorPickerFragment.class.getSimpleName())
            .commit();
      }

      // Copies the focused sticker's alpha into the global value read by the opacity controls; a
      // missing current item throws and is ignored.
      try {
        if (collageView.getCurrentItem().getType() == CollageItem.ItemType.STICKER) {
          AppState.stickerAlpha = ((StickerItem) collageView.getCurrentItem()).getAlpha();
        }
      } catch (NullPointerException e) {

      }
    } else if (item instanceof TextItem) {
      DebugLog.log("curFragment " + menuSmall);
      // If a text input is already open it is reused. Otherwise a new one is built with the item's
      // text size and padding.
      if (menuBottom instanceof TextInputFragment) {
        Log.d("curFragment", "22222");
      } else {
              Log.d("curFragment", "333333");
        overlayMenu.setVisibility(View.INVISIBLE);
        TextItem textItem = (TextItem) item;
              Fragment mInputFragment = TextInputFragment.newInstance(R.id.collageview_photo, this, this);
              Bundle extra = new Bundle();
        // EXPAND_KEY is the inverse of getAction: getAction true passes false, and getAction false
        // passes true.
        extra.putBoolean("EXPAND_KEY", !getAction);
        extra.putFloat("TEXT_SIZE", textItem.getTextSize());
        extra.putFloat("PADDING_TEXT", textItem.getTextPadding());
              mInputFragment.setArguments(extra);

              getChildFragmentManager().beginTransaction()
                  .setCustomAnimations(R.anim.free_menu_up,
                      R.anim.free_menu_down,
                      R.anim.free_menu_pop_enter,
                      R.anim.free_menu_pop_exit)
                  .add(R.id.container_menu_bottom, mInputFragment)
                  .addToBackStack(TextInputFragment.class.getSimpleName())
                  .commit();

      }
    }
  }

  /**
   * Deselecting an item closes any text input with a single child pop and runs the same
   * activity-level pop routine as delete for sticker, color or opacity menus.
   */
  @Override public void onItemDeselected(CollageItem item) {
        Fragment menuSmall = getActivity().getSupportFragmentManager().findFragmentById(R.id.container_menu_bottom);
        Fragment menuBottom = getChildFragmentManager().findFragmentById(R.id.container_menu_bottom);
        DebugLog.log("FragmentManager", "Found fragment: " + menuSmall);
        if (menuBottom != null && menuBottom instanceof TextInputFragment) {
            collageView.hideKeyboard();
            getChildFragmentManager().popBackStack();
        }

        if (menuSmall != null
            && (menuSmall instanceof StickerFragment
            || menuSmall instanceof ColorPickerFragment
            || menuSmall instanceof OpacityFragment)) {
            FragmentManager fm = getActivity().getSupportFragmentManager();
            int lastAction = 0;
            for (int i = 0; i < fm.getBackStackEntryCount(); ++i) {
                lastAction = fm.getBackStackEntryAt(i).getId();
            }
            switch (lastAction) {
                case 0:
                    getActivity().getSupportFragmentManager().popBackStack();
                    break;
                case 1:
                    getActivity().getSupportFragmentManager().popBackStack();
                    getActivity().getSupportFragmentManager().popBackStack();
                    break;
                case 2:
                    getActivity().getSupportFragmentManager().popBackStack();
                    getActivity().getSupportFragmentManager().popBackStack();
                    getActivity().getSupportFragmentManager().popBackStack();
                    break;
                default:
                    break;
            }
        }
    }

  /**
   * The opacity menu is stacked in the activity's container_menu_bottom, which handleBackPress and
   * the pop routines check.
   */
  @Override public void showOpacityMenu() {
    DebugLog.log("onItemOpacityClickListener");
    getActivity().getSupportFragmentManager()
        .beginTransaction()
        .setCustomAnimations(R.anim.free_menu_up,
            R.anim.free_menu_down,
            R.anim.free_menu_pop_enter,
            R.anim.free_menu_pop_exit)
        .add(R.id.container_menu_bottom,
            OpacityFragment.newInstance(this))
        .addToBackStack(OpacityFragment.class.getSimpleName())
        .commit();
  }

  /**
   * The rotate, shift and scale controls all cast the current item to StickerItem, so a sticker
   * must be selected. Rotation steps are ±2.
   */
  @Override public void rotateItemPlus() {
    ((StickerItem) collageView.getCurrentItem()).rotate(2f);
    collageView.invalidate();
  }

  @Override public void rotateItemMinus() {
    ((StickerItem) collageView.getCurrentItem()).rotate(-2f);
    collageView.invalidate();
  }

  /**
   * Each shift moves the sticker 5 units along one axis; negative y is up and negative x is left.
   */
  @Override public void shiftItemUp() {
    ((StickerItem) collageView.getCurrentItem()).move(1, 0f, -5f);
    collageView.invalidate();
  }

  @Override public void shiftItemDown() {
    ((StickerItem) collageView.getCurrentItem()).move(2, 0f, 5f);
    collageView.invalidate();
  }

  @Override public void shiftItemLeft() {
    ((StickerItem) collageView.getCurrentItem()).move(3, -5f, 0f);
    collageView.invalidate();
  }

  @Override public void shiftItemRight() {
    ((StickerItem) collageView.getCurrentItem()).move(4, 5f, 0f);
    collageView.invalidate();
  }

  /**
   * Scaling multiplies the sticker's size by 1.05 or 0.95 per press, so ten enlarges give about
   * 1.63× (1.05^10).
   */
  @Override public void enlargeItem() {
    ((StickerItem) collageView.getCurrentItem()).scale(1.05f);
    collageView.invalidate();
  }

  @Override public void shrinkItem() {
    ((StickerItem) collageView.getCurrentItem()).scale(0.95f);
    collageView.invalidate();
  }

  /**
   * Adds a blank text item in the accent color, makes it the selection and shows the keyboard so
   * typing goes straight into it.
   */
  private void addTextItem() {

    DebugLog.log("setTextClick " + collageView.getWidth());
    TextItem textItem = new TextItem(collageView);
    textItem.setListener(this);
    textItem.setTextColor(getActivity().getResources().getColor(R.color.colorAccent));
    textItems.add(textItem);

    collageView.addItem(textItem);
    collageView.refreshSelection();
    collageView.invalidate();
    collageView.showKeyboard();
  }

  /**
   * The texture fills the current text item through a shader. The current item must be a TextItem
   * or the cast fails.
   */
  @Override public void applyTexture(String path) {

    Bitmap bmp = AssetBitmapLoader.load(getResources(), path);
    // REPEAT on both axes tiles the texture bitmap across the whole text, however large the text
    // is.
    BitmapShader fillBMPshader = new BitmapShader(bmp, Shader.TileMode.REPEAT, Shader.TileMode.REPEAT);
    ((TextItem) collageView.getCurrentItem()).setShader(fillBMPshader);
    collageView.invalidate();
  }

  /**
   * Only a current text item is recolored; with no current item the NullPointerException is caught
   * and nothing changes.
   */
  @Override public void applyTextColor(@ColorInt int color) {

    DebugLog.log("onColorClickListener " + color);
    try {
      if (collageView.getCurrentItem().getType() == CollageItem.ItemType.TEXT) {
        TextItem currentTextItem = (TextItem) collageView.getCurrentItem();
        // The shader is cleared first because a paint with a shader fills from the shader and
        // ignores its color, so a textured item would not show the new color.
        currentTextItem.setShader((Shader) null);
        currentTextItem.setTextColor(color);
        collageView.invalidate();
      }
    } catch (NullPointerException e) {
    }
  }

  /**
   * Letter spacing and line spacing follow the same guard: only a text item changes, and no
   * current item is ignored through the caught exception.
   */
  @Override
  public void setTextSpacing(int spacing) {
    try {
      if (collageView.getCurrentItem().getType() == CollageItem.ItemType.TEXT) {

        ((TextItem) collageView.getCurrentItem()).setLetterSpacing(spacing);
        collageView.invalidate();
      }
    } catch (NullPointerException e) {
    }
  }

  @Override
  public void setTextLineSpacing(int spacing) {
    try {
      if (collageView.getCurrentItem().getType() == CollageItem.ItemType.TEXT) {

        ((TextItem) collageView.getCurrentItem()).setLineSpacing(spacing);
        collageView.invalidate();
      }
    } catch (NullPointerException e) {
    }
  }

  /**
   * Only a current text item receives the typeface.
   */
  @Override
  public void applyTypeface(Typeface typeface) {
    if (collageView.getCurrentItem().getType() == CollageItem.ItemType.TEXT) {
      ((TextItem) collageView.getCurrentItem()).setTypeface(typeface);
      collageView.invalidate();
    }
  }

  /**
   * Hides the keyboard whenever the screen leaves the foreground. It also closes and nulls the
   * loading dialog so it does not outlive the visible screen.
   */
  @Override
  public void onPause() {
    super.onPause();
    collageView.hideKeyboard();
    DebugLog.log("onDestroy 111 ");
    if (progressDialog != null && progressDialog.isShowing()) {
      progressDialog.dismiss();
      progressDialog = null;
    }
  }

  @Override
  public void onDestroy() {
    DebugLog.log("onDestroy ");
    super.onDestroy();
  }

  /**
   * Builds the image that is saved: a copy of currentBitmap at full resolution with every collage
   * item drawn over it through its rescaled matrix.
   */
  private Bitmap createFinalBitmap() {
    collectLayers();
    TextPaint textPaint = new TextPaint();
    Bitmap originalImage = currentBitmap;
    Paint imagePaint = new Paint();
    imagePaint.setAntiAlias(true);
    imagePaint.setFlags(Paint.ANTI_ALIAS_FLAG);

    // Blank bitmap sized like the original image
    Bitmap finalImage = Bitmap.createBitmap(
        originalImage.getWidth(),
        originalImage.getHeight(),
        Bitmap.Config.ARGB_8888);

    // The canvas draws into finalImage, which has currentBitmap's size, so nothing placed outside
    // those bounds is saved.
    Canvas canvas = new Canvas(finalImage);

    // PaintFlagsDrawFilter(0, FILTER_BITMAP_FLAG) clears nothing and turns bitmap filtering on, so
    // stickers and text scaled up by the save matrices are smoothed.
    canvas.setDrawFilter(new PaintFlagsDrawFilter(0, Paint.FILTER_BITMAP_FLAG));
    // draw the original image to the top-left corner
    canvas.drawBitmap(originalImage, 0f, 0f, imagePaint);

    DebugLog.log("createFinalImage ",
        " size " + stickerRecords.size()
    );

    // All stickers are drawn first, in collage order, each with its own alpha set on the shared
    // paint before drawing, so all text ends up above all stickers.
    for (int i = 0; i < stickerRecords.size(); i++) {
      imagePaint.setAlpha(stickerRecords.get(i).getAlpha());
      canvas.drawBitmap(stickerRecords.get(i).getBitmap(), stickerRecords.get(i).getMatrix(), imagePaint);
    }

    // Each text item is drawn from its rendered bitmap, with color, typeface and shader copied
    // from that item's paint onto one reused TextPaint.
    for (int i = 0; i < textRecords.size(); i++) {
      textPaint.setColor(textRecords.get(i).getPaint().getColor());
      textPaint.setTypeface(textRecords.get(i).getPaint().getTypeface());
      textPaint.setShader(textRecords.get(i).getPaint().getShader());

      canvas.drawBitmap(textRecords.get(i).getBitmap(), textRecords.get(i).getMatrix(), textPaint);
    }

    return finalImage;
  }

  /**
   * Turns the collage items into records in bitmap coordinates, keeping the collage order within
   * each list.
   */
  private void collectLayers() {
    CollageItemList items = collageView.getListItem();
    currentSticker = new StickerItem(collageView);
    // Clearing first keeps a second save from drawing every item twice.
    textRecords.clear();
    stickerRecords.clear();
    for (int i = 0; i < items.size(); i++) {
      CollageItem item = items.get(i);
      DebugLog.log("savedStickerView ",
          " size0 " + item.getMatrix()
      );
      DebugLog.log("savedStickerView ",
          " size1 "
              + scaleMatrix(item.getMatrix(),
              computeScale())
      );
      // Items that are neither stickers nor text are skipped, so they do not appear in the saved
      // image.
      if (item instanceof StickerItem) {
        // Each sticker record keeps that sticker's own alpha.
        stickerRecords.add(new StickerRecord(
            item.getBitmap(),
            scaleMatrix(item.getMatrix(), computeScale()),
            ((StickerItem) item).getAlpha()
        ));
      } else if (item instanceof TextItem) {
        textRecords.add(new TextRecord(
            item.getBitmap(),
            scaleMatrix(item.getMatrix(),
                computeScale()),
            ((TextItem) item).getPaint()));
      }
    }
  }

  /**
   * Maps view pixels to bitmap pixels: a 1080-wide bitmap in a 720-wide collage gives 1080 / 720 =
   * 1.5. The cast forces float division, and a width of 0 before layout gives Infinity.
   */
  private float computeScale() {
    return (float) currentBitmap.getWidth() / collageView.getWidth();
  }

  /**
   * For an affine matrix the result is the item's mapping scaled about the view origin: both the
   * linear part and the translation are multiplied by scale. Example: at scale 1.5, a sticker at
   * (100, 40) drawn at 1× is saved at (150, 60) drawn at 1.5×.
   */
  private Matrix scaleMatrix(Matrix matrix, float scale) {
    Matrix scaledMatrix = new Matrix(matrix); // copy of the original matrix
    float[] values = new float[9];
    matrix.getValues(values);

    // current position translation from matrix
    float tx = values[Matrix.MTRANS_X];
    float ty = values[Matrix.MTRANS_Y];

    // temp target translation
    float twx = tx * scale;
    float twy = ty * scale;

    // preScale multiplies only the linear part and leaves the translation at (tx, ty), so the
    // translation must be moved separately.
    scaledMatrix.preScale(scale, scale); // perform scaling from old matrix
    // create translation matrix from current translation to target
    Matrix translation = new Matrix();
    // The added offset is (tx·scale − tx, ty·scale − ty); with tx = 100 and scale 1.5 that is +50,
    // giving 150.
    translation.setTranslate(twx - tx, twy - ty);
    // concatenate translate after scaling
    scaledMatrix.postConcat(translation);
    return scaledMatrix;
  }

  /**
   * An inner task that writes the outer progressDialog and currentBitmap. Decoding runs in the
   * background, and the dialog and the display step run on the UI thread.
   */
  public class LoadBitmapTask extends AsyncTask<Void, Void, Void> {

    private Context appContext;

    public LoadBitmapTask(Context context) {
      appContext = context;
      // The dialog is created here, in the constructor, so it already exists when onPreExecute
      // shows it.
      progressDialog = ProgressIndicator.create(appContext, appContext.getString(R.string.Please));
    }

    @Override
    protected Void doInBackground(Void... params) {
      return loadBitmapInBackground(params);
    }

    /**
     * Runs on the worker thread. With a null path nothing is decoded and currentBitmap keeps its
     * previous value.
     */
    protected Void loadBitmapInBackground(Void... params) {
      if (blurImagePath != null) {
        BitmapDecoder imageHandler = new BitmapDecoder(appContext);
        currentBitmap = imageHandler.decode(blurImagePath, displayMetrics.widthPixels);
      }
      return null;
    }

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      progressDialog.show();
    }

    @Override
    protected void onPostExecute(Void v) {
      showResult(v);
    }

    /**
     * Finishes the activity when no bitmap was produced (no path, or a decode that returned null);
     * otherwise it displays the bitmap and fits the canvas.
     */
    protected void showResult(Void v) {
      super.onPostExecute(v);
      // onPause() may already have dismissed the dialog and set it to null, so both are checked.
      if (progressDialog != null && progressDialog.isShowing()) {
        progressDialog.dismiss();
      }

      if (currentBitmap == null) {
        getActivity().finish();
      } else {
        showImage();
      }
    }
  }
}
