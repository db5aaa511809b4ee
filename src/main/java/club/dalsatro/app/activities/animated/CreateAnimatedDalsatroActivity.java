/*
 * Lets the user compose an animated dalsatro by stacking part images as movable layers on a
 * MotionView canvas, then hands the result to the audio editing screen. On create it requests
 * parts changed since the stored last update, merges them into the PartsHandler cache, reads the
 * cache back and only then builds the parts adapter. After the adapter exists, packs are fetched
 * and any incoming dalsatro's components are restored as layers. Tapping a part opens a floating
 * preview that animates its images, and tapping the preview adds the part as a layer. Purchases
 * from billing are kept in a field and forwarded to the adapter whenever it exists.
 */
package club.dalsatro.app.activities.animated;

import android.annotation.SuppressLint;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.OnClick;

import club.dalsatro.app.R;
import club.dalsatro.app.activities.base.BaseActivity;
import club.dalsatro.app.adapters.CategoriesAdapter;
import club.dalsatro.app.adapters.PartsAdapter;
import club.dalsatro.app.billing.BillingManager;
import club.dalsatro.app.glide.GlideApp;
import club.dalsatro.app.helpers.PartsHandler;
import club.dalsatro.app.interfaces.CategoryClickListener;
import club.dalsatro.app.interfaces.PartClickListener;
import club.dalsatro.app.models.objects.Component;
import club.dalsatro.app.models.objects.Part;
import club.dalsatro.app.models.objects.Dalsatro;
import club.dalsatro.app.models.responses.PacksResponse;
import club.dalsatro.app.models.responses.PartListResponse;
import club.dalsatro.app.retrofit.ApiClient;
import club.dalsatro.app.retrofit.RetryCallback;
import club.dalsatro.app.utils.Log;
import club.dalsatro.app.viewmodel.Layer;
import club.dalsatro.app.widgets.MotionView;
import club.dalsatro.app.widgets.entity.ImageEntity;
import club.dalsatro.app.widgets.entity.MotionEntity;

import com.android.billingclient.api.Purchase;
import com.bumptech.glide.request.target.SimpleTarget;
import com.bumptech.glide.request.transition.Transition;
import com.google.gson.Gson;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import retrofit2.Call;
import retrofit2.Response;

/**
 * Screen for composing an animated dalsatro from parts on a canvas. Parts come from the server and
 * are merged into an offline cache. Purchases and packs are passed to the parts adapter once it
 * exists.
 */
public class CreateAnimatedDalsatroActivity extends BaseActivity implements PartClickListener, CategoryClickListener, BillingManager.BillingUpdatesListener {
    /**
     * Intent extra key used both to receive an existing dalsatro here and to pass the built one on
     * to EditAudioAnimatedDalsatroActivity.
     */
    public static final String DALSATRO = "dalsatro";
    @BindView(R.id.mvCanvas)
    MotionView mvCanvas;
    @BindView(R.id.rvCategories)
    RecyclerView rvCategories;
    @BindView(R.id.tvCartoon)
    TextView tvCartoon;
    @BindView(R.id.tvRealistic)
    TextView tvRealistic;
    @BindView(R.id.tvTakeNewSelfie)
    TextView tvTakeNewSelfie;
    @BindView(R.id.tvFromPhone)
    TextView tvFromPhone;
    @BindView(R.id.rvParts)
    RecyclerView rvParts;
    /**
     * Floating part preview. At most one is kept, and dismissPartDialog nulls it so showPartDialog
     * can tell whether one is open.
     */
    Dialog partDialog;


    /**
     * Stays null until fillparts runs after the asynchronous parts load, which is why category,
     * style and purchase handlers check it first.
     */
    private PartsAdapter partsAdapter;
    /**
     * Incoming dalsatro from the intent extras, or null when starting fresh;
     * buildDalsatroFromMotionView creates it when it is null.
     */
    private Dalsatro dalsatro;
    /**
     * Runs dismissDialogRunnable 4 seconds after a preview opens.
     */
    final Handler handler = new Handler();
    private PartsHandler partsHandler;
    /**
     * Last non-null purchases from billing, kept so fillparts can apply them if billing answered
     * before the adapter was built.
     */
    private List<Purchase> mPurchases;

    /*******************************************************************************************************************************/
    /**********************************************************METHODS**************************************************************/
    /*******************************************************************************************************************************/

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_create_animated_dalsatro);
        ButterKnife.bind(this);
        partsHandler = new PartsHandler(context);
        getSupportActionBar().setDisplayHomeAsUpEnabled(true);


        // Without extras the canvas starts empty and a new Dalsatro is created only on completion.
        if (getIntent().getExtras() != null) dalsatro = getIntent().getExtras().getParcelable(DALSATRO);

        mvCanvas.setMotionViewCallback(motionViewCallback);
        checkStoragePermission();

        // Asynchronous: the parts list and the restored layers appear later, through
        // getOfflineVersion and fillparts.
        getParts();
        setCategories();
    }


    @Override
    protected void onResume() {
        super.onResume();
        // A new BillingManager is built on every resume, with this activity as its listener for
        // onPurchasesUpdated.
        new BillingManager(this, this);
    }

    private void setCategories() {
        rvCategories.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        rvCategories.setAdapter(new CategoriesAdapter(context, this));
    }

    private void getParts() {
        // The stored last-update value is sent with the request, so the response may hold only
        // some of the parts, which saveOffline merges into the cache.
        String lastUpdate = partsHandler.getLastUpdate();
        ApiClient.getInstance().getApiService().getParts(lastUpdate, false).enqueue(new RetryCallback<PartListResponse>() {
            @Override
            protected void onFailedAfterRetry(Throwable t) {
                t.printStackTrace();
                getOfflineVersion();
            }

            @Override
            public void onResponse(Call<PartListResponse> call, Response<PartListResponse> response) {
                PartListResponse body = response.body();
                if (body != null) {
                    Part[] parts = body.getParts();
                    // An empty or missing list leaves the cache as it is, but the cached parts are
                    // still displayed.
                    if (parts != null && parts.length > 0) saveOffline(parts);
                    getOfflineVersion();
                } else onFailure(call, new Throwable("Null reponse body."));
            }
        });
    }

    /**
     * Shows the cached parts. Each missing step (no cache, null JSON, null decode) falls through
     * to the toast and finish, so the screen never stays open without a parts list.
     */
    private void getOfflineVersion() {
        Part[] parts = null;
        if (partsHandler.hasParts()) {
            String strjson = partsHandler.getParts();
            if (strjson != null) {
                Gson gson = new Gson();
                parts = gson.fromJson(strjson, Part[].class);
                if (parts != null) {
                    fillparts(parts);
                    return;
                }
            }
        }
        showToast(R.string.error_could_not_load_dalsatro_parts);

        finish();
    }

    /**
     * Merges server parts into the cache by id. Example: cache holds ids 1 and 2, the server sends
     * id 2 (changed), id 3 (visible) and id 4 (hidden); the result is 1, the new 2, then 3. A
     * hidden part whose id is already cached still replaces the cached entry.
     */
    @SuppressLint("ApplySharedPref")
    private void saveOffline(@NonNull Part[] parts) {
        List<Part> items = new ArrayList();
        if (partsHandler.hasParts()) {
            String strjson = partsHandler.getParts();
            if (strjson != null) {
                Gson gson = new Gson();
                items.addAll(Arrays.asList(gson.fromJson(strjson, Part[].class)));
            }
            // replace stored parts with the same id, append new visible ones
            for (Part part : parts) {
                // Linear search for a cached part with the same id; i equals items.size() when
                // none matches.
                int i = 0;
                while (i < items.size() && items.get(i).getPart_id() != part.getPart_id()) i++;
                if (i < items.size()) items.set(i, part);
                else if (!part.isHidden()) items.add(part);
            }
        } else {
            // With no cache, only visible parts are stored, so a response of only hidden parts
            // stores nothing and getOfflineVersion then closes the screen.
            for (Part part : parts) {
                if (!part.isHidden()) items.add(part);
            }
        }

        // An empty merge writes nothing, leaving any previous cache untouched.
        if (items.size() > 0) partsHandler.putParts(items.toArray(new Part[items.size()]));
    }

    /**
     * Builds a fresh adapter each time it is called, so any earlier selection or category state in
     * the old adapter is lost.
     */
    private void fillparts(Part[] parts) {
        rvParts.setHasFixedSize(true);
        rvParts.setLayoutManager(new LinearLayoutManager(this, LinearLayoutManager.HORIZONTAL, false));
        partsAdapter = new PartsAdapter(context, parts, this);
        rvParts.setAdapter(partsAdapter);
        // Applies purchases that arrived before the adapter existed; later ones go through
        // onPurchasesUpdated.
        if (mPurchases != null) partsAdapter.setPurchases(mPurchases);
        // Packs are requested only now because their response writes straight into partsAdapter.
        getPacks();
        // Layers of an incoming dalsatro are restored only after the parts have loaded.
        fillInterfaceWith(dalsatro);
    }

    private void getPacks() {
        ApiClient.getInstance().getApiService().getPacks().enqueue(new RetryCallback<PacksResponse>() {
            @Override
            protected void onFailedAfterRetry(Throwable t) {
                // Failure is only logged; the parts list keeps working without pack data.
                Log.e("Could not get packs");
            }

            @Override
            public void onResponse(Call<PacksResponse> call, Response<PacksResponse> response) {
                PacksResponse body = response.body();
                if (body != null) {
                    partsAdapter.setPacks(body.getPacks());
                } else onFailure(call, new Throwable("Null Response."));
            }
        });
    }

    /**
     * Each component loads its image separately through Glide, so layers can appear in a different
     * order than the components array.
     */
    private void fillInterfaceWith(Dalsatro dalsatro) {
        if (dalsatro == null) return;
        if (dalsatro.getComponents() != null) for (Component component : dalsatro.getComponents())
            addLayerWithComponent(component);
        else Log.e("Missing components. Should not happen.");
    }

    /**
     * tvComplete has no bound field and is reached only through its id here.
     */
    @OnClick({R.id.tvCartoon, R.id.tvComplete, R.id.tvFromPhone, R.id.tvRealistic, R.id.tvTakeNewSelfie})
    public void onViewClicked(View view) {
        switch (view.getId()) {
            case R.id.tvCartoon:
                clickedCartoon();
                break;

            case R.id.tvComplete:
                clickedComplete();
                break;
            case R.id.tvFromPhone:
                checkGalleryPermission();
                break;

            case R.id.tvRealistic:
                clickedRealistic();
                break;
            case R.id.tvTakeNewSelfie:
                checkCameraPermission();
                break;
        }
    }

    private void clickedComplete() {

        Intent intent = new Intent(this, EditAudioAnimatedDalsatroActivity.class);

        // Returns the same Dalsatro instance held in dalsatro, creating it if it was null, so dalsatro
        // is non-null below.
        Dalsatro newDalsatro = buildDalsatroFromMotionView();
        // newDalsatro and dalsatro are the same object, so these two lines write its own audio
        // effect and audio back onto it, with the effect narrowed to a byte.
        newDalsatro.setAudioEffect((byte) dalsatro.getAudioeffect());
        newDalsatro.setAudio(dalsatro.getAudio());
        // An empty canvas gives zero components, which shows an error instead of opening the audio
        // screen.
        if (newDalsatro.getComponents().length > 0) {
            intent.putExtra(DALSATRO, newDalsatro);
            startActivity(intent);
        } else
            showToast(R.string.error_missing_component);


    }

    private Dalsatro buildDalsatroFromMotionView() {
        // Reuses the incoming dalsatro so its other fields carry over. Only the components are
        // replaced.
        if (dalsatro == null) dalsatro = new Dalsatro();
        dalsatro.setComponents(getComponentsFromMotionView());
        return dalsatro;
    }


    /**
     * Each non-null canvas entity contributes its changed component, in the order the canvas
     * returns its entities.
     */
    private Component[] getComponentsFromMotionView() {
        List<Component> components = new ArrayList<>();
        for (ImageEntity entity : mvCanvas.getEntities()) {
            if (entity == null) continue;
            components.add(entity.getChangedComponent());
        }
        return components.toArray(new Component[components.size()]);
    }

    private void clickedRealistic() {

        // The highlight switches even before parts have loaded; only the adapter filter waits for
        // a non-null adapter.
        tvRealistic.setTextColor(getResources().getColor(R.color.colorPrimary));
        tvCartoon.setTextColor(getResources().getColor(R.color.grey));
        // Type 2 filters the adapter for the realistic style.
        if (partsAdapter != null) partsAdapter.setCurrentType(2);

    }

    private void clickedCartoon() {

        tvCartoon.setTextColor(getResources().getColor(R.color.colorPrimary));
        tvRealistic.setTextColor(getResources().getColor(R.color.grey));
        // Type 1 filters the adapter for the cartoon style.
        if (partsAdapter != null) partsAdapter.setCurrentType(1);

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        // Cancelled or failed picks are ignored for both camera and gallery.
        if (resultCode != RESULT_OK) return;
        // The camera result is read from pictureFile, and only when that file was actually
        // written.
        if (requestCode == REQUEST_CAMERA && pictureFile != null && pictureFile.exists())
            selectPhoto(pictureFile);
        if (intent != null && requestCode == REQUEST_GALLERY) {
            Uri selectedImage = intent.getData();
            if (selectedImage == null) return;
            // The gallery URI is turned into a file path so it can be loaded like a camera photo.
            String realPath = getRealPathFromURI(selectedImage);
            selectPhoto(new File(realPath));
        }
    }

    private void selectPhoto(File image) {
        // A path that no longer exists is silently ignored.
        if (image.exists()) addLayerWithLocal(image.getAbsolutePath());
    }


    @Override
    public void partClicked(View view, Part part, int position) {
        // Tapping the already-selected position closes the preview and clears the selection; any
        // other tap replaces the preview.
        if (partsAdapter.getSelectedItem() == position) {
            dismissPartDialog();
            partsAdapter.resetSelection();
        } else {
            showPartDialog(view, part);
        }
    }

    @Override
    public void onBuyPremiumClicked() {
        showBuyPremiumDialog();
    }


    private void showPartDialog(View view, Part part) {

        // Closes any open preview first, so at most one is ever showing.
        if (partDialog != null) dismissPartDialog();

        partDialog = new Dialog(context);
        partDialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        partDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        partDialog.setContentView(R.layout.dialog_show_part);

        // Not-touch-modal lets touches outside the small dialog reach the activity, so the parts
        // list stays usable while a preview is up; dimming is also removed.
        partDialog.getWindow().setFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL,
                WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
        partDialog.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);

        ((TextView) partDialog.findViewById(R.id.tvTitle)).setText(part.getCaption());
        partDialog.findViewById(R.id.llDialog).setOnClickListener(v -> {

            // Parts without images close the preview without adding a layer.
            if (part.getImages().length > 0) addLayerWithPart(part);

            dismissPartDialog();
            partsAdapter.resetSelection();
        });


        WindowManager.LayoutParams wmLP = partDialog.getWindow().getAttributes();
        // With bottom-start gravity, x and y become offsets from the window's bottom-left corner.
        wmLP.gravity = Gravity.BOTTOM | Gravity.START;

        int viewLocation[] = new int[2];
        view.getLocationOnScreen(viewLocation);


        // Measuring with UNSPECIFIED specs gives the item's wanted width.
        view.measure(View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED),
                View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED));

        int viewWidth = view.getMeasuredWidth();
        int rvHeight = rvParts.getMeasuredHeight();

        int partDialogWidthHalf = (getResources().getDimensionPixelSize(R.dimen.dialog_part_width)) / 2;

        // Centres the dialog over the tapped item. Example: item at x=300, width 100, dialog width
        // 200 gives 300 - 100 + 50 = 250, so the dialog spans 250 to 450 with centre 350, the same
        // as the item's.
        wmLP.x = viewLocation[0] - partDialogWidthHalf + (viewWidth / 2);

        // Lifts the dialog above the parts list: a list 120 px high gives y = 180.
        wmLP.y = (int) (rvHeight * 1.5);

        ImageView imageAnim = partDialog.findViewById(R.id.ivAnimation);
        // Placeholder shown until every frame has loaded.
        imageAnim.setImageResource(R.drawable.progress_image);
        startAnimation(imageAnim, part.getImages());

        partDialog.show();

        // Restarting the timer means only the newest preview's 4 second timeout fires.
        handler.removeCallbacks(dismissDialogRunnable);
        handler.postDelayed(dismissDialogRunnable, 4000);
    }

    /**
     * Loads every image separately. Each callback stores its frame at its own index, then checks
     * all slots, so only the last frame to arrive starts the animation. Example: three images
     * finishing in the order 2, 0, 1 start on the callback for image 1. A load that never succeeds
     * leaves the placeholder, and an empty array starts no loads.
     */
    private void startAnimation(ImageView imageAnim, String[] images) {
        Drawable drawables[] = new Drawable[images.length];
        for (int i = 0; i < images.length; i++) {
            int finalI = i;
            GlideApp.with(context).asDrawable().load(images[i]).into(new SimpleTarget<Drawable>() {
                @Override
                public void onResourceReady(@NonNull Drawable resource, @Nullable Transition<? super Drawable> transition) {

                    drawables[finalI] = resource;
                    for (int j = 0; j < images.length; j++)
                        if (drawables[j] == null) return;

                    startAnimationDrawables(imageAnim, drawables);
                }
            });
        }

    }

    private void startAnimationDrawables(ImageView imageAnim, Drawable[] drawables) {
        AnimationDrawable animation = new AnimationDrawable();
        // Every frame lasts 300 ms, so three frames loop every 900 ms.
        for (Drawable drawable : drawables) animation.addFrame(drawable, 300);
        animation.setOneShot(false);
        imageAnim.setImageDrawable(animation);
        animation.start();
    }

    @Override
    public void categoryClicked(int id) {
        if (partsAdapter != null) {
            partsAdapter.setCurrentCategory(id);

            // Only category id 1 offers the selfie and gallery buttons; INVISIBLE keeps their
            // layout space so nothing shifts.
            if (id == 1) {
                tvFromPhone.setVisibility(View.VISIBLE);
                tvTakeNewSelfie.setVisibility(View.VISIBLE);
            } else {
                tvFromPhone.setVisibility(View.INVISIBLE);
                tvTakeNewSelfie.setVisibility(View.INVISIBLE);
            }


            // Switching category drops the open preview and selection and scrolls the new list
            // back to its start. All of this is skipped before the adapter exists.
            dismissPartDialog();
            partsAdapter.resetSelection();
            rvParts.smoothScrollToPosition(0);
        }

    }


    private void dismissPartDialog() {
        if (partDialog != null) {
            if (partDialog.isShowing()) partDialog.dismiss();
            // Cleared even when already dismissed, so the next showPartDialog builds a fresh
            // dialog.
            partDialog = null;
        }

    }

    private void addLayerWithLocal(String source) {
        Log.d("Will add layer:" + source + "\nwith category:" + 1);


        // Posted to the canvas's message queue so that its width and height, which size the new
        // entity, are read after pending layout.
        mvCanvas.post(() -> {
            GlideApp.with(context).asBitmap().load(source).into(new SimpleTarget<Bitmap>() {
                @Override
                public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {

                    // The component wraps the local path, so a photo layer is saved like any other
                    // component.
                    ImageEntity imageEntity = new ImageEntity(new Layer(), bitmap,
                            mvCanvas.getWidth(), mvCanvas.getHeight(), new Component(source), getResources().getInteger(R.integer.maximum_square_image_width));
                    mvCanvas.addEntityAndPosition(imageEntity);
                }
            });
        });


    }

    private void addLayerWithPart(Part part) {
        int categoryId = part.getCategory_id();
        // Only category ids 1 to 9 become layers; anything else is logged and dropped.
        if (categoryId > 0 && categoryId < 10) {
            mvCanvas.post(() -> {
                // Only the first image is used; the layer is a still bitmap, not the preview
                // animation.
                GlideApp.with(context).asBitmap().load(part.getImages()[0]).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {
                        ImageEntity imageEntity = new ImageEntity(new Layer(), bitmap,
                                mvCanvas.getWidth(), mvCanvas.getHeight(), new Component(part), getResources().getInteger(R.integer.maximum_square_image_width));
                        mvCanvas.addEntityAndPosition(imageEntity);
                    }
                });
            });

        } else {
            Log.e("Wrong category number");
        }
    }

    private void addLayerWithComponent(Component component) {
        int categoryId = component.getCategory_id();
        // A path is required before the category check, so a component with neither custom file
        // nor images is dropped with a log.
        String path = getPath(component);

        if (path == null) {
            Log.e("Image path is null.");
            return;
        }

        if (categoryId > 0 && categoryId < 10) {

            mvCanvas.post(() -> {
                GlideApp.with(context).asBitmap().load(path).into(new SimpleTarget<Bitmap>() {
                    @Override
                    public void onResourceReady(@NonNull Bitmap bitmap, @Nullable Transition<? super Bitmap> transition) {

                        ImageEntity imageEntity = new ImageEntity(new Layer(), bitmap, mvCanvas.getWidth(), mvCanvas.getHeight(), component, getResources().getInteger(R.integer.maximum_square_image_width));
                        mvCanvas.addEntityAndPosition(imageEntity);
                        // Unlike a newly picked part, a restored component is then moved by the
                        // canvas according to the component itself.
                        mvCanvas.moveEntityTo(component);
                    }
                });
            });

        } else {
            Log.e("Wrong category number");
        }
    }

    /**
     * A non-empty custom image file wins; otherwise the first image is used. Example: an empty
     * custom file with images [a, b] gives a, and no custom file with no images gives null.
     */
    private String getPath(Component component) {
        if (component.getCustomimagefile() == null || component.getCustomimagefile().length() <= 0) {
            if (component.getImages() != null && component.getImages().length > 0) {
                return component.getImages()[0];
            }
        } else {
            return component.getCustomimagefile();
        }
        return null;
    }


    @Override
    protected void onPause() {
        super.onPause();
        // Closes the preview when the screen leaves the foreground.
        dismissPartDialog();
    }

    final Runnable dismissDialogRunnable = new Runnable() {
        @Override
        public void run() {
            dismissPartDialog();
            // Also clears the adapter selection, so tapping the same part after a timeout opens it
            // again instead of toggling it off.
            partsAdapter.resetSelection();
        }
    };

    private final MotionView.MotionViewCallback motionViewCallback = new MotionView.MotionViewCallback() {

        @Override
        public void onEntitySelected(@Nullable MotionEntity entity) {
        }

        @Override
        public void onEntityDoubleTap(@NonNull MotionEntity entity) {
            // The tapped entity argument is not used; the canvas deletes whichever entity it has
            // selected.
            mvCanvas.deletedSelectedEntity();
        }
    };


    @Override
    public void onPurchasesUpdated(List<Purchase> purchases) {
        super.onPurchasesUpdated(purchases);
        // Null updates are ignored; non-null ones are stored even before the adapter exists, for
        // fillparts to apply.
        if (purchases != null) {
            if (partsAdapter != null) partsAdapter.setPurchases(purchases);
            mPurchases = purchases;
        }
    }
}
