/*
 * Lets the user compose a post from selected media, text with inline @mentions and #topic quotes,
 * an optional picked place and a category, then queues it for upload. The static launchers start
 * this screen, some only after asking for permissions. onCreate binds the views, then fills the
 * screen from a quoted topic, else from a media selection in the intent, else by opening the
 * gallery. Results from the media, place, contact and topic pickers return through
 * onActivityResult into contentText, selectedPlace or publishHolder. publish builds a
 * PostOperation from that state and hands it to PublishPostVM, and finish asks for confirmation
 * whenever unsent text or media would be lost.
 */
package com.welretra.radella.ui.post.publishpost;

import android.Manifest;
import android.app.Activity;
import android.arch.lifecycle.Observer;
import android.arch.lifecycle.ViewModelProviders;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.os.Build;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.AppCompatSpinner;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.Toolbar;
import android.text.TextUtils;
import android.util.Pair;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;
import com.google.android.gms.location.places.ui.PlacePicker;
import com.google.android.gms.maps.model.LatLng;
import com.luck.picture.lib.config.PictureMimeType;
import com.luck.picture.lib.entity.LocalMedia;
import com.sytavik.welretra.cache.SessionManager;
import com.sytavik.welretra.lib.ui.ConfirmDialogFragment;
import com.sytavik.welretra.lib.util.CoordinateFormatter;
import com.sytavik.welretra.protocol.model.AppConfig;
import com.sytavik.welretra.protocol.model.WelretraContactUser;
import com.sytavik.welretra.protocol.model.PublishPostParam;
import com.sytavik.welretra.protocol.model.QuoteInfo;
import com.sytavik.welretra.protocol.model.Role;
import com.sytavik.welretra.response.Resource;
import com.sytavik.welretra.response.RoleSession;
import com.sytavik.welretra.response.Status;
import com.sytavik.welretra.util.LocationUtils;
import com.welretra.radella.background.PostOperation;
import com.welretra.radella.im.contacts.ContactChoiceModeActivity;
import com.welretra.radella.im.util.PermissionHelper;
import com.welretra.radella.im.widget.AndroidBug5497Workaround;
import com.welretra.radella.ui.base.ToolbarActivity;
import com.welretra.radella.ui.post.publishpost.holder.PostMediaSelector;
import com.welretra.radella.ui.topic.TopicPickerActivity;
import com.welretra.radella.ui.widget.EditTextQuote;
import com.silkroadpk.meelan.R;
import com.tbruyelle.rxpermissions2.RxPermissions;

import io.reactivex.functions.Consumer;

import java.util.ArrayList;
import java.util.List;

public class PublishPostActivity extends ToolbarActivity {

    /**
     * Request codes routed in onActivityResult; they must differ from each other and from 188,
     * which that method treats as the media picker's result.
     */
    private static final int REQUEST_CODE_GPS_LOCATION = 101;
    private static final int REQUEST_CODE_CONTACT = 113;
    private static final int REQUEST_CODE_TOPIC = 114;

    /**
     * Runs parallel to categoryNames: spinner position i maps to categories.get(i), and
     * handleCategories puts a default entry with id 0 at index 0 of both lists.
     */
    private List<AppConfig.PostCategory> categories = new ArrayList<>();
    /**
     * Backing list of categoryAdapter; it is refilled in place rather than replaced, so the
     * adapter keeps reading the same list object.
     */
    private List<String> categoryNames = new ArrayList<>();
    /**
     * Sent as the post's categoryid; it stays 0, the id of the default entry, until the spinner
     * reports a selection.
     */
    private int categoryId;
    private AppCompatSpinner categorySpinner;
    private ArrayAdapter<String> categoryAdapter;

    private View rightButton;
    private Toolbar toolbar;
    private RecyclerView recyclerView;
    private EditTextQuote contentText;
    private TextView locationText;
    private ImageView locationIcon;
    private View locationView;

    /**
     * Place returned by the place picker; when set, it takes precedence over lastLocation in
     * buildPostOperation and bounds the next picker launch.
     */
    private Place selectedPlace;
    private PostMediaSelector publishHolder;
    /**
     * Device location read once in onCreate; it may be null, and it is only used when no place was
     * picked.
     */
    private Location lastLocation;

    private PublishPostVM viewModel;
    /**
     * Set once the post is queued or the user has confirmed leaving; showExitConfirmation then
     * returns false so finish goes through.
     */
    private boolean published;

    /**
     * Asks for the permissions PermissionHelper lists and, once the answer arrives, opens this
     * screen with the given gallery type or shows a toast; an error from the request is dropped.
     */
    public static void openGalleryPicker(FragmentActivity activity, int type) {
        PermissionHelper.requestPermissions(activity, PermissionHelper.requiredPermissions())
                .subscribe(
                        granted -> openGalleryIfPermitted(activity, type, granted),
                        PublishPostActivity::onPlacesError);
    }

    private static void openGalleryIfPermitted(FragmentActivity activity, int type, Boolean granted) {
        if (granted) {
            Intent intent = new Intent(activity, PublishPostActivity.class);
            intent.putExtra("GALLERY_TYPE", type);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, R.string.need_permission, Toast.LENGTH_LONG).show();
        }
    }

    private static void onPlacesError(Throwable error) {

    }

    /**
     * The quote's name and identity come back in insertQuotedTopic. A quote with an empty name starts
     * the screen with no topic inserted, and the gallery opens as for a plain launch.
     */
    public static void openWithQuote(FragmentActivity activity, QuoteInfo quote) {
        PermissionHelper.requestPermissions(activity, PermissionHelper.requiredPermissions())
                .subscribe(
                        granted -> openWithQuoteIfPermitted(activity, quote, granted),
                        PublishPostActivity::onPermissionError);
    }

    /**
     * The quote travels as TopicNameKey and TopicIDKey, the same keys insertQuotedTopic reads back
     * in onCreate.
     */
    private static void openWithQuoteIfPermitted(FragmentActivity activity, QuoteInfo quote, Boolean granted) {
        if (granted) {
            Intent intent = new Intent(activity, PublishPostActivity.class);
            intent.putExtra("TopicNameKey", quote.name);
            intent.putExtra("TopicIDKey", quote.identity);
            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            activity.startActivity(intent);
        } else {
            Toast.makeText(activity, R.string.need_permission, Toast.LENGTH_LONG).show();
        }
    }

    private static void onPermissionError(Throwable error) {

    }

    /**
     * Copies every extra of launchIntent, so whatever the caller put there is what
     * insertQuotedTopic and publishHolder.applySelection see in onCreate.
     */
    public static void openWithIntentExtras(Context context, Intent launchIntent) {
        Intent intent = new Intent(context, PublishPostActivity.class);
        intent.putExtras(launchIntent);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Launches the same way as openGalleryIfPermitted but asks for no permissions first.
     */
    public static void openGalleryFromActivity(Activity activity, int type) {
        Intent intent = new Intent(activity, PublishPostActivity.class);
        intent.putExtra("GALLERY_TYPE", type);
        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        activity.startActivity(intent);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Read before the views exist; a null result means buildPostOperation sends no coordinates
        // unless a place is picked.
        lastLocation = LocationUtils.getBestLastKnownLocation(getBaseContext());
        // Creating the view model starts the category load in its constructor; observeCategories
        // subscribes later and LiveData delivers the latest value when the observer attaches.
        viewModel = ViewModelProviders.of(this).get(PublishPostVM.class);
        setContentView(R.layout.activity_publish_post);
        setTitle(R.string.flavor_app_name);
        // Must exist before initViews, because initRecycler asks it for the layout manager and
        // adapter.
        publishHolder = new PostMediaSelector(this);

        // Binds contentText, which insertQuotedTopic writes into, so this must run first.
        initViews();
        initCategories();
        // Three start paths, tried in order: a quoted topic from TopicNameKey, a media selection
        // carried in the intent, and finally the gallery.
        if (!insertQuotedTopic()) {
            if (!applyIntentSelection()) {
                publishHolder.openGallery();
            }
        }
        // Called after setContentView because the workaround works on the content view set above.
        AndroidBug5497Workaround.assistActivity(this);
    }

    private boolean insertQuotedTopic() {
        Intent intent = getIntent();
        String topicName = intent.getStringExtra("TopicNameKey");
        // Defaults to 0 when the extra is missing; a non-empty name is still inserted with that
        // id.
        long topicId = intent.getLongExtra("TopicIDKey", 0L);
        if (TextUtils.isEmpty(topicName)) {
            return false;
        }
        // quote type 1: topic
        contentText.insertQuote(TopicPickerActivity.hashTag(topicName), topicName, topicId, 1);
        return true;
    }

    /**
     * True when the holder found a selection in the intent; false makes onCreate open the gallery
     * instead.
     */
    private boolean applyIntentSelection() {
        return publishHolder.applySelection(getIntent());
    }

    private void initCategories() {
        observeCategories();
    }

    private void initViews() {
        toolbar = findViewById(R.id.toolbar);
        setupToolbarWithTitle(toolbar, getString(R.string.flavor_app_name));
        rightButton = findViewById(R.id.btnRight);
        // publish disables this button while it runs and enables it again only when no media is
        // selected.
        rightButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                publish();
            }
        });
        initRecycler();
        initContentText();
        initCategorySpinner();
        locationView = findViewById(R.id.location);
        locationText = findViewById(R.id.location_text);
        locationIcon = findViewById(R.id.location_icon);
        findViewById(R.id.bottom_location_image).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                requestLocation();
            }
        });

        findViewById(R.id.add_contacts).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The chosen users come back under REQUEST_CODE_CONTACT as the WelretraUserList
                // extra.
                ContactChoiceModeActivity.startChoiceMode(
                        PublishPostActivity.this,
                        PublishPostActivity.this.getString(R.string.post_tips_contacts),
                        2,
                        REQUEST_CODE_CONTACT);
            }
        });

        findViewById(R.id.add_topic).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops before the picker when the text already holds the allowed number of
                // topics; hasReachedTopicLimit shows the toast itself.
                if (hasReachedTopicLimit()) {
                    return;
                }
                TopicPickerActivity.startForResult(PublishPostActivity.this, REQUEST_CODE_TOPIC);
            }
        });
    }

    private void initContentText() {
        contentText = findViewById(R.id.post_content_text);
        contentText.setOnEditTextQuoteActionListener(new EditTextQuote.OnQuoteActionListener() {
            @Override
            public void onMention() {
                // Typing triggers in the text reuse the buttons' click handlers, so the topic
                // limit check also applies to a topic started from the keyboard.
                findViewById(R.id.add_contacts).callOnClick();
            }

            @Override
            public void onTopic() {
                findViewById(R.id.add_topic).callOnClick();
            }
        });
    }

    private void initRecycler() {
        recyclerView = findViewById(R.id.recycler);
        recyclerView.setLayoutManager(publishHolder.createLayoutManager());
        recyclerView.setAdapter(publishHolder.createAdapter());
    }

    private void initCategorySpinner() {
        categorySpinner = findViewById(R.id.category_spinner);
        // The adapter wraps categoryNames directly, so handleCategories only refills that list and
        // calls notifyDataSetChanged.
        categoryAdapter = new ArrayAdapter<>(this, android.R.layout.simple_spinner_item, categoryNames);
        categoryAdapter.setDropDownViewResource(R.layout.layout_spinner_drop_down);
        categorySpinner.setAdapter(categoryAdapter);
        categorySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Restyles the selected-item view on every selection, since the spinner creates it
                // from simple_spinner_item, a TextView.
                TextView textView = (TextView) view;
                textView.setGravity(Gravity.END);
                textView.setTextColor(getResources().getColor(R.color.black_666666));
                // i is valid for categories because categoryNames, the adapter's list, is built
                // from categories in the same order.
                PublishPostActivity.this.categoryId = categories.get(i).id;
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 188: media picker result; leave when the picker was cancelled before anything was chosen
        if (!publishHolder.getHasChanged() && requestCode == 188
                && data == null) {
            finish();
            return;
        }
        if (resultCode != Activity.RESULT_OK) {
            return;
        }
        switch (requestCode) {
            case 188:
                publishHolder.restoreSelection(data);
                break;
            case REQUEST_CODE_GPS_LOCATION:
                // selectedPlace is kept even when it has no address, so buildPostOperation still
                // uses it; only the location label is left as it was.
                this.selectedPlace = getPlaceFromIntent(data);
                if (selectedPlace != null && !TextUtils.isEmpty(selectedPlace.getAddress())) {
                    locationView.setVisibility(View.VISIBLE);
                    String address = formatPlace(selectedPlace);
                    locationText.setText(address);
                    locationIcon.setImageResource(R.mipmap.ic_launcher);
                }
                break;
            case REQUEST_CODE_CONTACT:
                List<WelretraContactUser> users = data.getParcelableArrayListExtra("WelretraUserList");
                // A missing list gives size 0, so nothing is inserted.
                int size = users == null ? 0 : users.size();
                for (int i = 0; i < size; i++) {
                    WelretraContactUser user = users.get(i);
                    String userName = user == null ? "" : user.nickname;
                    // An empty nickname inserts an empty display string rather than a lone "@",
                    // while the quote still records the user id.
                    String textMention = TextUtils.isEmpty(userName) ? "" : toMention(userName);
                    // quote type 0: mention
                    contentText.insertQuote(textMention, userName, user.userid, 0);
                }
                publishHolder.hideKeyboard();
                break;
            case REQUEST_CODE_TOPIC:
                // Topics picked here carry only a name, so their id goes in as 0, unlike a topic
                // quoted through openWithQuote.
                String topicName = data.getStringExtra("TopicKey");
                String textTopic = TextUtils.isEmpty(topicName) ? "" : TopicPickerActivity.hashTag(topicName);
                contentText.insertQuote(textTopic, topicName, 0L, 1);
                publishHolder.hideKeyboard();
                break;
            default:
                break;
        }
    }

    public static String toMention(String userName) {
        return '@' + userName;
    }

    /**
     * The cap depends on the session role: viplevel exactly 1 allows vipMaxTopics (5), while any
     * other level or no session allows maxTopics (2). With 2 topics already inserted, a user at
     * level 0 gets the toast and true; a level 1 user can go on until 5.
     */
    private boolean hasReachedTopicLimit() {
        if (contentText.getTopics() == null || contentText.getTopics().isEmpty()) {
            return false;
        }
        int size = contentText.getTopics().size();
        if (SessionManager.fromContext(this).getSession() != null
                && SessionManager.fromContext(this).getSession().role != null
                && SessionManager.fromContext(this).getSession().role.viplevel == 1) {
            if (size >= vipMaxTopics) {
                Toast.makeText(contentText.getContext(), getString(R.string.post_publish_topics_max_tips, vipMaxTopics), Toast.LENGTH_SHORT).show();
                return true;
            }
        } else if (size >= maxTopics) {
            Toast.makeText(contentText.getContext(), getString(R.string.post_publish_topics_max_tips, maxTopics), Toast.LENGTH_SHORT).show();
            return true;
        }
        return false;
    }

    /**
     * Picks a display label: the address, or the place name when the address starts with the
     * truncated latitude and a degree sign, or formatted coordinates when the result is empty. The
     * int cast truncates toward zero, so latitude -33.9 is matched as "-33°" and 31.5 as "31°".
     */
    private String formatPlace(Place selectedPlace) {
        LatLng latLng = selectedPlace.getLatLng();
        String address = selectedPlace.getAddress().toString();
        // a place picked on the map carries its coordinates as address; fall back to the name then
        if (address.startsWith(String.valueOf((int) latLng.latitude) + "°")) {
            address = selectedPlace.getName().toString();
        }
        return address.length() == 0 ? CoordinateFormatter.formatCoordinates(latLng.latitude, latLng.longitude) : address;
    }

    private void requestLocation() {
        // Runtime permission requests exist only from Android M; on earlier versions permissions
        // are granted at install, so the picker opens directly.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            String[] permissions = {Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION};
            new RxPermissions(this).request(permissions)
                    .subscribe(new Consumer<Boolean>() {
                        @Override
                        public void accept(Boolean granted) {
                            handlePermission(granted);
                        }

                        public void handlePermission(Boolean granted) {
                            // A denial closes nothing and shows no message.
                            if (granted) {
                                openPlacePicker();
                            }
                        }
                    });
        } else {
            openPlacePicker();
        }

    }

    /**
     * With a place picked earlier, the picker opens bounded to that place's viewport. Any failure
     * to build or start the picker is only printed, leaving the screen as it was.
     */
    public void openPlacePicker() {
        try {
            PlacePicker.IntentBuilder builder = new PlacePicker.IntentBuilder();
            if (selectedPlace != null) {
                try {
                    builder.setLatLngBounds(selectedPlace.getViewport());
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            Intent intent = builder.build(this);
            startActivityForResult(intent, REQUEST_CODE_GPS_LOCATION);
        } catch (GooglePlayServicesRepairableException e) {
            e.printStackTrace();
        } catch (GooglePlayServicesNotAvailableException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    public Place getPlaceFromIntent(Intent intent) {
        return PlacePicker.getPlace(this, intent);
    }

    /**
     * At least one media item is required; text alone is not posted. The post is queued rather
     * than uploaded here, and published is set before finish so no exit dialog appears.
     */
    private void publish() {
        rightButton.setEnabled(false);
        List<LocalMedia> selected = publishHolder.getSelectedMedia();
        if (selected == null || selected.isEmpty()) {
            Toast.makeText(getBaseContext(), R.string.post_tips_no_localmedia, Toast.LENGTH_LONG).show();
            rightButton.setEnabled(true);
            return;
        }
        publishHolder.reportPublish();

        PostOperation postOperation = buildPostOperation(selected);
        viewModel.enqueuePost(postOperation);

        published = true;
        finish();
    }

    /**
     * Collects paths until the first item that is not a picture; that item ends the loop and marks
     * the post as video. With only pictures, every path is collected and an image operation is
     * built.
     */
    private PostOperation buildPostOperation(List<LocalMedia> selected) {
        boolean isVideo = false;
        ArrayList<String> mediaPaths = new ArrayList<>();
        for (LocalMedia media : selected) {
            mediaPaths.add(media.getPath());
            // 1: picture; anything else makes this a video post
            if (PictureMimeType.isPictureType(media.getPictureType()) == 1) {
                continue;
            }
            isVideo = true;
            break;
        }

        PublishPostParam param = new PublishPostParam();
        param.content = contentText.getText().toString();
        // A picked place is sent with its label and ishidelocation 0; without one, the last device
        // location is still sent as coordinates but with ishidelocation 1; with neither, only the
        // flag is set.
        if (selectedPlace != null) {
            param.latitude = selectedPlace.getLatLng().latitude;
            param.longitude = selectedPlace.getLatLng().longitude;
            param.location = formatPlace(selectedPlace);
            param.ishidelocation = 0;
        } else if (lastLocation != null) {
            param.latitude = lastLocation.getLatitude();
            param.longitude = lastLocation.getLongitude();
            param.ishidelocation = 1;
        } else {
            param.ishidelocation = 1;
        }

        // getQuotes returns the quoted users as first and the quoted topics as second.
        Pair pair = contentText.getQuotes();

        param.type = isVideo ? 1 : 0;
        param.status = 0;
        // Topics reach the server through quotedTopics, not topicids.
        param.topicids = null;
        param.categoryid = categoryId;
        param.quotedUsers = (List) pair.first;
        param.quotedTopics = (List) pair.second;
        // A music id of 0 or less leaves musicid unset.
        long musicId = publishHolder.getMatchingMusicId();
        if (musicId > 0) {
            param.musicid = musicId;
        }
        PostOperation postOperation =
                isVideo ? PostOperation.getVideoOperation(mediaPaths.get(0), param)
                : PostOperation.getImageOperation(mediaPaths, param);
        postOperation.useHighVideoQuality = isHighQualityAllowed();
        return postOperation;
    }

    /**
     * True for any nonzero viplevel or at least 1000 fans: viplevel 0 with 999 fans gives false,
     * with 1000 gives true. A missing session or role gives false.
     */
    private boolean isHighQualityAllowed() {
        SessionManager manager = SessionManager.fromContext(this);
        RoleSession session = manager.getSession();
        if (session == null) {
            return false;
        }

        Role role = session.role;
        if (role == null) {
            return false;
        }

        return role.viplevel != 0
                || role.fanscount >= 1000;
    }

    private void observeCategories() {
        // Bound to this activity's lifecycle; each update either shows progress while loading or
        // refills the spinner.
        viewModel.getCategories().observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                handleCategories((Resource<List<AppConfig.PostCategory>>) o);
            }

            public void handleCategories(Resource<List<AppConfig.PostCategory>> resource) {
                if (resource == null) {
                    return;
                }
                // A loading value returns before hideProgress, so the progress views stay up until
                // a later value arrives.
                if (resource.status == Status.LOADING) {
                    showProgress();
                    return;
                }
                hideProgress();
                // A null or empty result keeps the spinner's previous entries, empty at first, and
                // categoryId stays 0.
                if (resource.data == null || resource.data.isEmpty()) {
                    return;
                }
                categories.clear();
                categoryNames.clear();
                categories.addAll(resource.data);

                // The default entry with id 0 goes first, so position 0 means no category and
                // matches categoryId's starting value.
                AppConfig.PostCategory postCategory = new AppConfig.PostCategory();
                postCategory.id = 0;
                postCategory.name = getResources().getString(R.string.post_category_default);
                categories.add(0, postCategory);
                for (AppConfig.PostCategory category : categories) {
                    categoryNames.add(category.name);
                }
                categoryAdapter.notifyDataSetChanged();
                // Resets to the default entry after each refill.
                categorySpinner.setSelection(0);
            }
        });
    }

    @Override
    public void finish() {
        // Every finish call here, from publish, onActivityResult or the dialog answer, passes this
        // check; while the dialog is shown the screen stays open until the user answers.
        if (showExitConfirmation()) {
            return;
        }
        publishHolder.reportExit();
        super.finish();
    }

    private boolean showExitConfirmation() {
        if (published) {
            return false;
        }
        // The dialog appears only when typed text or selected media would be lost; otherwise
        // finish proceeds.
        if (!TextUtils.isEmpty(contentText.getText().toString())
                || !publishHolder.getSelectedMedia().isEmpty()) {

            ConfirmDialogFragment dialog =
                    ConfirmDialogFragment.newInstance(getString(R.string.post_publish_exit_tips));
            // A positive answer sets published and calls finish again, which now passes straight
            // through; a negative one keeps the screen open.
            dialog.getDismissEvent().observe(this, result -> onExitConfirmed(result));
            dialog.show(getSupportFragmentManager(), ConfirmDialogFragment.class.getSimpleName());
            return true;
        }
        return false;
    }

    private void onExitConfirmed(Boolean result) {
        if (!result) {
            return;
        }
        published = true;
        finish();
    }

    @Override
    protected void onDestroy() {
        publishHolder.openAlbum(this);
        super.onDestroy();
    }

    private final int minTopics = 0;
    /**
     * Topic caps read by hasReachedTopicLimit: the first for viplevel 1, the second for everyone
     * else.
     */
    private final int vipMaxTopics = 5;
    private final int maxTopics = 2;

    private void showUploadCountTips() {
        findViewById(R.id.upload_count_tips_layout).setVisibility(View.VISIBLE);
    }

    private void hideUploadCountTips() {
        findViewById(R.id.upload_count_tips_layout).setVisibility(View.GONE);
    }

    @Override
    public void showProgress() {
        showUploadCountTips();
        findViewById(R.id.post_mb).setVisibility(View.VISIBLE);
        super.showProgress();
    }

    @Override
    public void hideProgress() {
        findViewById(R.id.post_mb).setVisibility(View.GONE);
        super.hideProgress();
        hideUploadCountTips();
    }
}
