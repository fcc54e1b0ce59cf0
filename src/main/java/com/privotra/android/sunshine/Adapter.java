/*
 * Adapter that fills a RecyclerView with a mixed weather list: a today card at position 0, a map
 * at 1, a city photo at 5, an animal photo at 9, and daily forecast rows everywhere else.
 * getItemViewType picks the card for each position, and onBindViewHolder dispatches to one bind
 * method per type; forecast rows use getFakePosition to find their row in cursorForecast. The
 * today card also reads cursorNow. Images load asynchronously through Glide, with listeners that
 * show or hide views once a load ends. The adapter holds one shared MediaPlayer, soundUrl,
 * activeMapType and activeLayer, which the holders' click handlers read and change, and onPause,
 * onStop and onDestroy act on them from outside.
 */
package com.privotra.android.sunshine;

import android.content.Context;
import android.database.Cursor;
import android.graphics.drawable.Drawable;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.net.Uri;
import android.os.Handler;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.widget.RecyclerView;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.GenericTransitionOptions;
import com.bumptech.glide.Glide;
import com.bumptech.glide.load.DataSource;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.load.engine.GlideException;
import com.bumptech.glide.load.resource.bitmap.CenterCrop;
import com.bumptech.glide.load.resource.bitmap.RoundedCorners;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.privotra.android.sunshine.data.Preferences;
import com.privotra.android.sunshine.sync.SyncUtils;
import com.privotra.android.sunshine.util.DateUtils;
import com.privotra.android.sunshine.util.GlideApp;
import com.privotra.android.sunshine.util.LogUtils;
import com.privotra.android.sunshine.util.NetworkUtils;
import com.privotra.android.sunshine.util.Utils;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.storage.FirebaseStorage;
import com.google.firebase.storage.StorageReference;

import java.io.IOException;
import java.net.URL;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.Random;
import java.util.Set;

/**
 * {@link Adapter} exposes a list of weather forecasts
 * from a {@link Cursor} to a {@link RecyclerView}.
 */
public class Adapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private static final String TAG = LogUtils.makeLogTag(Adapter.class);
    /**
     * View type ids returned by getItemViewType; the layout positions behind them are fixed there
     * (0 today, 1 map, 5 city photo, 9 animals).
     */
    private static final int VIEW_TYPE_PHOTO_MAIN = 0;
    private static final int VIEW_TYPE_TODAY = 1;
    private static final int VIEW_TYPE_FUTURE_DAY = 2;
    private static final int VIEW_TYPE_MAP = 3;
    private static final int VIEW_TYPE_PHOTO_ANIMALS = 4;
    /**
     * Milliseconds the inflated extra_details block stays attached after a tap before the posted
     * Runnable removes it.
     */
    private static final long TIME_OF_EXTRA_DETAILS_VIEW = 5000;
    /**
     * Appended as the appid query parameter of every weather layer tile request in
     * showWeatherLayer.
     */
    private static final String OWM_APP_ID = "YOUR_OWM_APP_ID";

    /*
     * Below, we've defined an interface to handle clicks on items within this Adapter. In the
     * constructor of our Adapter, we receive an instance of a class that has implemented said
     * interface. We store that instance in this variable to call the onClick method whenever an
     * item is clicked in the list.
     */
    private final AdapterOnClickHandler clickHandler;
    /**
     * Package-private and used by every bind method for resources, preferences and Glide requests.
     */
    Context context;
    /**
     * Daily forecast rows; getItemCount uses its count, so no item is bound while it is null.
     */
    private Cursor cursorForecast;
    /**
     * Current conditions; may be null, and bindToday and the today click handler check for that
     * before reading row 0.
     */
    private Cursor cursorNow;
    /**
     * One player shared by the animal card; created or reset in prepareMediaPlayer, and set to
     * null whenever it is released so later checks can recreate it.
     */
    private MediaPlayer mediaPlayer;
    /**
     * Download URL of the current animal sound; null until tryLoadSound succeeds, and reset to
     * null when the animal changes, which disables the play button handler.
     */
    private String soundUrl;

    /**
     * -1 means no map type has been read yet; bindMapView then loads it from preferences, and the
     * map type button cycles it from there.
     */
    private int activeMapType = -1;
    /**
     * Weather layer name used in the tile URL; null until first read from preferences once a map
     * image loads, and saved back in onStop.
     */
    private String activeLayer;

    /**
     * Creates a Adapter.
     *
     * @param context      Used to talk to the UI and app resources
     * @param clickHandler The on-click handler for this Adapter to call when an item
     *                     is clicked
     */
    Adapter(@NonNull Context context, AdapterOnClickHandler clickHandler) {
        this.context = context;
        this.clickHandler = clickHandler;
    }

    /**
     * Inflates the layout that matches the view type without attaching it to the parent, since
     * RecyclerView attaches it. Each view is made focusable.
     */
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup viewGroup, int viewType) {

        RecyclerView.ViewHolder holder;
        View view;
        switch (viewType) {
            case VIEW_TYPE_TODAY: {
                int layoutId = R.layout.list_item_today;
                view = LayoutInflater.from(context).inflate(layoutId, viewGroup, false);
                view.setFocusable(true);
                holder = new ViewHolderToday(view);
                break;
            }
            case VIEW_TYPE_FUTURE_DAY: {
                int layoutId = R.layout.list_item;
                view = LayoutInflater.from(context).inflate(layoutId, viewGroup, false);
                view.setFocusable(true);
                holder = new ViewHolderFutureDay(view);
                break;
            }
            case VIEW_TYPE_MAP: {

                int layoutId = R.layout.list_item_map;
                view = LayoutInflater.from(context).inflate(layoutId, viewGroup, false);
                view.setFocusable(true);
                holder = new ViewHolderMap(view);
                break;
            }
            case VIEW_TYPE_PHOTO_MAIN: {
                int layoutId = R.layout.list_item_photo_main;
                view = LayoutInflater.from(context).inflate(layoutId, viewGroup, false);
                view.setFocusable(true);
                holder = new ViewHolderPhotoCity(view);
                break;
            }
            case VIEW_TYPE_PHOTO_ANIMALS: {
                int layoutId = R.layout.list_item_photo_animals;
                view = LayoutInflater.from(context).inflate(layoutId, viewGroup, false);
                view.setFocusable(true);
                holder = new ViewHolderPhotoAnimals(view);
                break;
            }
            // Only reached if getItemViewType returns an id not listed above.
            default:
                throw new IllegalArgumentException("Invalid view type, value of " + viewType);
        }
        return holder;
    }

    /**
     * Casts the holder to the class that onCreateViewHolder built for the same view type, so the
     * switch must match the one in onCreateViewHolder case for case.
     */
    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder viewHolder, int position) {

        int viewType = getItemViewType(position);

        switch (viewType) {
            case VIEW_TYPE_PHOTO_MAIN: {
                ViewHolderPhotoCity vhPhotoCity = (ViewHolderPhotoCity) viewHolder;
                bindViewPhotoCity(vhPhotoCity);
                break;
            }
            case VIEW_TYPE_TODAY: {
                ViewHolderToday vhToday = (ViewHolderToday) viewHolder;
                bindToday(vhToday);
                break;
            }
            case VIEW_TYPE_FUTURE_DAY:
                // Forecast rows are not aligned with adapter positions because the map and photo
                // cards occupy positions 1, 5 and 9.
                int fakePosition = getFakePosition(position);
                ViewHolderFutureDay vhFutureDay = (ViewHolderFutureDay) viewHolder;
                bindFutureDay(vhFutureDay, fakePosition);
                break;
            case VIEW_TYPE_MAP:
                ViewHolderMap vhMap = (ViewHolderMap) viewHolder;
                bindMapView(vhMap);
                break;
            case VIEW_TYPE_PHOTO_ANIMALS: {
                ViewHolderPhotoAnimals vhPhotoAnimals = (ViewHolderPhotoAnimals) viewHolder;
                bindViewAnimals(vhPhotoAnimals);
                break;
            }
            default:
                throw new IllegalArgumentException("Invalid view type, value of " + viewType);
        }
    }

    // Maps an adapter position to a forecast cursor row, skipping the non-forecast items
    private int getFakePosition(int position) {
        // Position 0 stays 0. Positions 2–4 give rows 1–3, 6–8 give rows 4–6, and 10 and above
        // subtract 3, so position 10 reads row 7.
        int fp = position;
        if (position >= 1) {
            if (position < 5) {
                fp = position - 1;
            } else if (position < 9) {
                fp = position - 2;
            } else {
                fp = position - 3;
            }
        }
        return fp;
    }

    /**
     * Loads viewHolder.url, which the holder sets before each call, into the city image. The
     * current drawable is the placeholder, so the old photo stays visible until the new one slides
     * in.
     */
    private void bindViewPhotoCity(final ViewHolderPhotoCity viewHolder) {

        // Disk caching is off, so every change of photo fetches the image again.
        GlideApp.with(context)
                .load(viewHolder.url)
                .placeholder(viewHolder.imageViewCity.getDrawable())
                .transition(GenericTransitionOptions.with(android.R.anim.slide_in_left))
                .transforms(new CenterCrop(), new RoundedCorners(20))
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                                boolean isFirstResource) {
                        // Hides the image when the load fails; returning false lets Glide go on
                        // with its normal failure handling on the target.
                        viewHolder.imageViewCity.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        // Restores visibility in case an earlier failure hid this reused view.
                        viewHolder.imageViewCity.setVisibility(View.VISIBLE);
                        return false;
                    }
                })
                .into(viewHolder.imageViewCity);
    }

    /**
     * Fills the today card. High and low come from forecast row 0; current temperature, wind,
     * description, icon and the sun arc come from cursorNow row 0, and those are skipped when
     * cursorNow is null or empty.
     */
    private void bindToday(final ViewHolderToday holderToday) {
        /************** forecast ***************/
        if (cursorForecast.moveToPosition(0)) {
            // Forecast columns used here: 1 is the high and 2 the low temperature.
            double high = cursorForecast.getDouble(1);
            String formattedHigh = Utils.formatTemperature(context, high);
            String a11yHighTemp = context.getString(R.string.a11y_high_temp, formattedHigh);
            holderToday.highTempView.setText(formattedHigh);
            holderToday.highTempView.setContentDescription(a11yHighTemp);
            double low = cursorForecast.getDouble(2);
            String formattedLow = Utils.formatTemperature(context, low);
            String a11yLowTemp = context.getString(R.string.a11y_low_temp, formattedLow);
            holderToday.lowTempView.setText(formattedLow);
            holderToday.lowTempView.setContentDescription(a11yLowTemp);
        }
        /************** now ***************/
        if (cursorNow != null) {
            if (cursorNow.moveToPosition(0)) {
                // cursorNow columns: 3 temperature, 1 description, 2 icon name, 6 wind speed, 7
                // wind degree, 9 and 10 sunrise and sunset.
                double temp = cursorNow.getDouble(3);
                String tempString = Utils.formatTemperature(context, temp);
                holderToday.textViewNow.setText(tempString);
                String a11yTempNow = context.getString(R.string.a11y_temp_now, tempString);
                holderToday.textViewNow.setContentDescription(a11yTempNow);

                float wind = cursorNow.getFloat(6);
                float degree = cursorNow.getFloat(7);
                // Turns the mill view according to the normalized wind speed and the wind
                // direction.
                Utils.rotate(holderToday.millView, Utils.normalize(wind), degree);

                String description = cursorNow.getString(1);
                String a11yForecast = context.getString(R.string.a11y_forecast, description);
                holderToday.descriptionView.setText(description);
                holderToday.descriptionView.setContentDescription(a11yForecast);

                String iconStringName = cursorNow.getString(2);
                int iconResId = Utils.getIconResourceFromOWMIconName(iconStringName);
                holderToday.iconView.setImageResource(iconResId);

                //sunrise
                final long sunriseMillsUTC = cursorNow.getLong(9) * 1000;
                // Sunrise and sunset are stored in seconds and multiplied by 1000 so they compare
                // with System.currentTimeMillis().
                final long sunsetMillsUTC = cursorNow.getLong(10) * 1000;
                //sunPosition 0 earlier than 3h before sunrise
                //sunPosition 1 between (sunrise - 3h) and (sunset + 1h) - to place sun on horizont
                //sunPosition 2 later than 1h after sunset
                int sunPosition = getSunRange(sunriseMillsUTC, sunsetMillsUTC);
                // The sun arc is shown only from 3 hours before sunrise to 1 hour after sunset;
                // outside that window the whole sunrise layout is hidden.
                if (sunPosition == 1) {
                    holderToday.sunriseLayout.setVisibility(View.VISIBLE);
                    /******** load the sun icon ***********/
                    String sun_icon_owm = Utils.buildUrlIconsOWM("01d");
                    Glide.with(holderToday.sun)
                            .load(sun_icon_owm)
                            .listener(new RequestListener<Drawable>() {
                                          @Override
                                          public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                                                      boolean isFirstResource) {
                                              return false;
                                          }

                                          @Override
                                          public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                                         DataSource dataSource, boolean isFirstResource) {
                                              // The sun is placed 1.5 s after its image is ready,
                                              // on the Handler of the calling thread, and only if
                                              // the load succeeded; a failed load leaves the sun
                                              // where the layout put it.
                                              new Handler().postDelayed(new Runnable() {
                                                                            @Override
                                                                            public void run() {
                                                                                positionSunOnHorizont(sunriseMillsUTC, sunsetMillsUTC, holderToday);
                                                                            }
                                                                        },
                                                      1500L);
                                              return false;
                                          }
                                      }
                            ).into(holderToday.sun);
                } else {
                    // Also hides the layout on a reused view that showed it before.
                    holderToday.sunriseLayout.setVisibility(View.GONE);
                }
            }
        }
    }

    /**
     * The position argument is already a forecast row index from getFakePosition. If the cursor
     * has no such row, the recycled views keep their previous text.
     */
    private void bindFutureDay(ViewHolderFutureDay viewHolderFutureDay, int position) {

        // The forecast you are displaying
        if (cursorForecast.moveToPosition(position)) {
            // Read date from cursorForecast and set it to dateView
            long dateInMillis = cursorForecast.getLong(0);
            // Column 0 is the date in milliseconds, formatted as a friendly date.
            String dateString = DateUtils.getFriendlyDateString(context, dateInMillis, false);
            viewHolderFutureDay.dateView.setText(dateString);
            /************** forecast ***************/
            double high = cursorForecast.getDouble(1);
            String formattedHigh = Utils.formatTemperature(context, high);
            String a11yHighTemp = context.getString(R.string.a11y_high_temp, formattedHigh);
            viewHolderFutureDay.highTempView.setText(formattedHigh);
            viewHolderFutureDay.highTempView.setContentDescription(a11yHighTemp);
            // Column 3 is the weather condition id that picks the small icon.
            int weatherId = cursorForecast.getInt(3);
            int iconId = Utils.getSmallArtResourceIdForWeatherCondition(weatherId);
            viewHolderFutureDay.iconView.setImageResource(iconId);

            double low = cursorForecast.getDouble(2);
            String formattedLow = Utils.formatTemperature(context, low);
            String a11yLowTemp = context.getString(R.string.a11y_low_temp, formattedLow);
            viewHolderFutureDay.lowTempView.setText(formattedLow);
            viewHolderFutureDay.lowTempView.setContentDescription(a11yLowTemp);
        }
    }

    /**
     * Builds the Gmaps URL from the active map type and the holder's stored coordinates, then
     * loads it. The weather layer and the six buttons appear only after the base map loads, and
     * disappear together if it fails.
     */
    private void bindMapView(final ViewHolderMap viewHolderMap) {

        //Map
        if (activeMapType < 0) {
            // Only the first bind reads the preference; later binds keep the type chosen with the
            // map type button.
            activeMapType = Preferences.getPrefMapType(context);
        }
        String urlGMapsMap = Utils.buildGmapsUrl(context, activeMapType, viewHolderMap.coordinatesOWM);

        GlideApp.with(viewHolderMap.mapImageView)
                .load(urlGMapsMap)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                                boolean isFirstResource) {
                        // On failure the map, the six buttons and so every way to change layer or
                        // type are hidden.
                        viewHolderMap.mapImageView.setVisibility(View.GONE);
                        viewHolderMap.buttonLayerRain.setVisibility(View.GONE);
                        viewHolderMap.buttonLayerClouds.setVisibility(View.GONE);
                        viewHolderMap.buttonLayerTemp.setVisibility(View.GONE);
                        viewHolderMap.buttonLayerWind.setVisibility(View.GONE);
                        viewHolderMap.buttonLayerPressure.setVisibility(View.GONE);
                        viewHolderMap.buttonChangeMapType.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        viewHolderMap.mapImageView.setVisibility(View.VISIBLE);

                        // The saved layer name is read once; after that the layer buttons own
                        // activeLayer.
                        if (activeLayer == null) {
                            activeLayer = Preferences.getPrefMapLayerName(context);
                        }
                        // The layer is drawn only after the base map is ready, so it shows on top
                        // of a loaded map.
                        showWeatherLayer(viewHolderMap, activeLayer);

                        viewHolderMap.buttonLayerRain.setVisibility(View.VISIBLE);
                        viewHolderMap.buttonLayerClouds.setVisibility(View.VISIBLE);
                        viewHolderMap.buttonLayerTemp.setVisibility(View.VISIBLE);
                        viewHolderMap.buttonLayerWind.setVisibility(View.VISIBLE);
                        viewHolderMap.buttonLayerPressure.setVisibility(View.VISIBLE);
                        viewHolderMap.buttonChangeMapType.setVisibility(View.VISIBLE);

                        return false;
                    }
                })
                .transforms(new CenterCrop(), new RoundedCorners(20))
                .transition(GenericTransitionOptions.with(android.R.anim.slide_in_left))
                .into(viewHolderMap.mapImageView);

    }

    /**
     * Loads one weather tile over the map. For layerType "clouds_new" the URL is the tile host
     * followed by /map/clouds_new/, the holder's tileNumbers and .png, plus the appid parameter.
     * Disk caching is off, so switching layers always downloads the tile.
     */
    private void showWeatherLayer(ViewHolderMap viewHolderMap, final String layerType) {

        String urlOWMTileTemp = NetworkUtils.getOwmTileHost() + "/map/"
                + layerType + "/" // e.g. clouds_new
                + (viewHolderMap.tileNumbers) + ".png";

        LogUtils.LOGD(TAG, "owm layer tile url  " + urlOWMTileTemp);

        GlideApp.with(viewHolderMap.layerView)
                .load(urlOWMTileTemp + "?appid=" + OWM_APP_ID)
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .transforms(new CenterCrop(), new RoundedCorners(20))
                .into(viewHolderMap.layerView);
    }

    /**
     * Shows the animal chosen by holder.photoNo. The image comes from Firebase Storage under
     * City.FOLDER_COMMONS, and the sound lookup starts only after the image is ready.
     */
    private void bindViewAnimals(final ViewHolderPhotoAnimals holder) {
        // photoNo is kept within the bounds of City.ANIMALS by the holder's constructor and click
        // handler.
        final String animal = City.ANIMALS[holder.photoNo];
        StorageReference storageReference = FirebaseStorage.getInstance().getReference();
        // The file name is the animal name followed by City.PHOTOS_TYPE.
        StorageReference ref = storageReference.child(City.FOLDER_COMMONS)
                .child(animal + City.PHOTOS_TYPE);
        LogUtils.LOGD(TAG, "ref animals " + ref);

        GlideApp.with(context)
                .load(ref)
                .listener(new RequestListener<Drawable>() {
                    @Override
                    public boolean onLoadFailed(@Nullable GlideException e, Object model, Target<Drawable> target,
                                                boolean isFirstResource) {
                        LogUtils.LOGD(TAG, "imageViewBackgr failed to load ");
                        // A failed image hides the card, and no sound is requested for it.
                        holder.imageViewAnimal.setVisibility(View.GONE);
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(Drawable resource, Object model, Target<Drawable> target,
                                                   DataSource dataSource, boolean isFirstResource) {
                        // The play icon stays hidden until tryLoadSound finds the sound and
                        // prepareMediaPlayer finishes preparing it.
                        tryLoadSound(animal, holder);
                        holder.imageViewAnimal.setVisibility(View.VISIBLE);
                        return false;
                    }
                })
                .diskCacheStrategy(DiskCacheStrategy.NONE)
                .placeholder(holder.imageViewAnimal.getDrawable())
                .transition(GenericTransitionOptions.with(android.R.anim.slide_in_left))
                .transforms(new CenterCrop(), new RoundedCorners(20))
                .into(holder.imageViewAnimal);
    }

    /**
     * Takes two timestamps, one for sunrise and one for sunset, from OWM, and compares them with
     * the device current timestamp.
     * The sunrise is taken 3 hr earlier and the sunset 1 hr later.
     * Return 0 if before (sunrise - 3 hr)
     * Return 1 if sun on the horizont
     * Return 2 if after (sunset + 1 hr)
     *
     * @param sunriseMillsUTC time stamp in millis in UTC timezone
     * @param sunsetMillsUTC  time stamp in millis in UTC timezone
     */
    private int getSunRange(long sunriseMillsUTC, long sunsetMillsUTC) {
        // The checks run from the latest boundary to the earliest. With sunrise at 06:00 and
        // sunset at 20:00, 04:00 gives 1 because it is after 03:00, 21:30 gives 2 because it is
        // after 21:00, and 02:00 gives 0.
        long timeMillsUTC = System.currentTimeMillis();

        int sunPosition;
        if (timeMillsUTC > sunsetMillsUTC + DateUtils.HOUR_MILLIS) {
            sunPosition = 2;
        } else if (timeMillsUTC > sunriseMillsUTC - 3 * DateUtils.HOUR_MILLIS) {
            sunPosition = 1;
        } else {
            sunPosition = 0;
        }

        return sunPosition;
    }

    /**
     * Places the sun along a parabola across the horizon and writes sunrise and sunset times on
     * the card. The x position grows linearly with the share of daylight that has passed, and the
     * y position is a parabola that is smallest, meaning highest on screen, at midday.
     */
    private void positionSunOnHorizont(long sunriseMillsUTC, long sunsetMillsUTC, ViewHolderToday holderToday) {
        float widthHorizont = context.getResources().getDimensionPixelSize(R.dimen.icon_horizont_width);
        int sizeSun = context.getResources().getDimensionPixelSize(R.dimen.icon_sun_size);
        int padding = context.getResources().getDimensionPixelSize(R.dimen.sunriseLayoutPadding);
        long dayLightTime = sunsetMillsUTC - sunriseMillsUTC;
        long timeFromSunrise = System.currentTimeMillis() - sunriseMillsUTC;
        // Share of daylight elapsed: with sunrise at 06:00, sunset at 18:00 and now 12:00, it is 6
        // h / 12 h = 0.5. Before sunrise it is negative, and after sunset it is above 1.
        float fractionTime = (float) timeFromSunrise / dayLightTime;

        // x moves linearly with time
        float xCoordinate = fractionTime * widthHorizont;
        float a = 0.2f;
        float b = 1.3f;
        //y = (b*(x -0.5))**2 + a - parabola
        float yCoordinate = (float) ((Math.pow(b * (fractionTime - 0.5f), 2) + a) * widthHorizont);

        // Subtracting half the sun size centres the icon on the computed point; the layout padding
        // shifts x only.
        holderToday.sun.setX(xCoordinate - sizeSun / 2 + padding);
        holderToday.sun.setY(yCoordinate - sizeSun / 2);

        // sunrise , sunset
        String hrsMinPattern = DateFormat.getBestDateTimePattern(Locale.getDefault(), "HH mm");
        // Adds the city offset and removes the device offset, so that formatting in the device's
        // default zone prints the shifted clock time rather than the device's local time.
        long placeSunriseTime = DateUtils.getCityOffsetMillis() + sunriseMillsUTC - DateUtils.getDeviceUTCoffset();
        long placeSunsetTime = DateUtils.getCityOffsetMillis() + sunsetMillsUTC - DateUtils.getDeviceUTCoffset();
        String sunriseTime = new SimpleDateFormat(hrsMinPattern, Locale.getDefault()).format(placeSunriseTime);
        String sunsetTime = new SimpleDateFormat(hrsMinPattern, Locale.getDefault()).format(placeSunsetTime);
        holderToday.textViewSunrise.setText(sunriseTime);
        holderToday.textViewSunset.setText(sunsetTime);
    }

    @Override
    public int getItemCount() {
        // A null cursor gives zero items, so no bind method runs before swapCursor supplies data.
        if (null == cursorForecast) return 0;
        return cursorForecast.getCount();
    }

    @Override
    public int getItemViewType(int position) {
        int viewType;
        // Fixed slots: 0 today, 1 map, 5 city photo, 9 animals; every other position, including
        // those past the end of the data, is a forecast row.
        if (position == 1) {
            viewType = VIEW_TYPE_MAP;
        } else if (position == 0) {
            viewType = VIEW_TYPE_TODAY;
        } else if (position == 5) {
            viewType = VIEW_TYPE_PHOTO_MAIN;
        } else if (position == 9) {
            viewType = VIEW_TYPE_PHOTO_ANIMALS;
        } else {
            viewType = VIEW_TYPE_FUTURE_DAY;
        }
        return viewType;
    }

    /**
     * Swaps the cursor used by the Adapter for its weather data and calls
     * notifyDataSetChanged to let RecyclerView redraw.
     *
     * @param newCursor the new cursor to use as Adapter's data source
     */
    void swapCursor(Cursor newCursor) {
        // Rebinds every visible item, including the map and photo cards, which restart their image
        // loads.
        cursorForecast = newCursor;
        notifyDataSetChanged();
    }

    void swapCursorNow(Cursor newCursorNow) {
        cursorNow = newCursorNow;
        // Only the today card at position 0 reads cursorNow during binding, so only it is
        // refreshed.
        notifyItemChanged(0);
    }

    /**
     * Precondition: cursorNow must already be at row 0; the today click handler does that before
     * calling. v must contain the inflated extra_details views.
     */
    private void bindTodayExtrasToUI(View v) {
        // Read humidity from cursorNow and update view
        TextView humidityView = v.findViewById(R.id.humidity);
        TextView humidityViewLabel = v.findViewById(R.id.humidity_label);
        // cursorNow columns: 5 humidity, 4 pressure, 6 wind speed, 7 wind direction.
        float humidity = cursorNow.getFloat(5);
        String formattedHumidity = context.getString(R.string.format_humidity, humidity);
        // For accessibility, add a content description to the humidity. Include the entire string rather
        // than just the value with % symbol.
        String descriptionHumidity = context.getString(R.string.a11y_humidity, formattedHumidity);
        humidityView.setText(formattedHumidity);
        humidityView.setContentDescription(descriptionHumidity);
        humidityViewLabel.setContentDescription(descriptionHumidity);

        // Read pressure from cursorNow and update view
        float pressure = cursorNow.getFloat(4);
        String formattedPressure = context.getString(R.string.format_pressure, pressure);
        // For accessibility, add a content description to the pressure
        String descriptionPressure = context.getString(R.string.a11y_pressure, formattedPressure);
        TextView pressureView = v.findViewById(R.id.pressure);
        TextView pressureViewLabel = v.findViewById(R.id.pressure_label);
        pressureView.setText(formattedPressure);
        pressureView.setContentDescription(descriptionPressure);
        pressureViewLabel.setContentDescription(descriptionPressure);

        // Read wind speed and direction from cursorNow and update view
        float windSpeed = cursorNow.getFloat(6);
        float windDirection = cursorNow.getFloat(7);
        String formattedWind = Utils.getFormattedWind(context, windSpeed, windDirection);

        // For accessibility, add a content description to the wind.
        String descriptionWind = context.getString(R.string.a11y_wind, formattedWind);
        TextView windViewLabel = v.findViewById(R.id.wind_label);
        TextView windView = v.findViewById(R.id.wind_measurement);
        windView.setText(formattedWind);
        windView.setContentDescription(descriptionWind);
        windViewLabel.setContentDescription(descriptionWind);
    }

    /**
     * Precondition: cursorForecast must already be on the row of the tapped day; the future day
     * click handler moves it there before calling. The cursor is not moved here.
     */
    private void bindExtrasToUI(View v) {
        // Read humidity from cursorForecast and update view
        TextView humidityView = v.findViewById(R.id.humidity);
        TextView humidityViewLabel = v.findViewById(R.id.humidity_label);
        // Forecast columns: 7 humidity, 8 pressure, 5 wind speed, 6 wind direction.
        float humidity = cursorForecast.getFloat(7);
        String formattedHumidity = context.getString(R.string.format_humidity, humidity);
        // For accessibility, add a content description to the humidity. Include the entire string rather
        // than just the value with % symbol.
        String descriptionHumidity = context.getString(R.string.a11y_humidity, formattedHumidity);
        humidityView.setText(formattedHumidity);
        humidityView.setContentDescription(descriptionHumidity);
        humidityViewLabel.setContentDescription(descriptionHumidity);

        // Read pressure from cursorForecast and update view
        float pressure = cursorForecast.getFloat(8);
        String formattedPressure = context.getString(R.string.format_pressure, pressure);
        // For accessibility, add a content description to the pressure
        String descriptionPressure = context.getString(R.string.a11y_pressure, formattedPressure);
        TextView pressureView = v.findViewById(R.id.pressure);
        TextView pressureViewLabel = v.findViewById(R.id.pressure_label);
        pressureView.setText(formattedPressure);
        pressureView.setContentDescription(descriptionPressure);
        pressureViewLabel.setContentDescription(descriptionPressure);

        // Read wind speed and direction from cursorForecast and update view
        float windSpeed = cursorForecast.getFloat(5);
        float windDirection = cursorForecast.getFloat(6);
        String formattedWind = Utils.getFormattedWind(context, windSpeed, windDirection);

        // For accessibility, add a content description to the wind.
        String descriptionWind = context.getString(R.string.a11y_wind, formattedWind);
        TextView windViewLabel = v.findViewById(R.id.wind_label);
        TextView windView = v.findViewById(R.id.wind_measurement);
        windView.setText(formattedWind);
        windView.setContentDescription(descriptionWind);
        windViewLabel.setContentDescription(descriptionWind);
    }

    /**
     * Turns one photo reference into a URL, or returns null for an empty set. The index must be
     * below the set size, and which reference it picks depends on the set's iteration order.
     */
    private URL getCityPhotoURL(int cityPhotoNo, Set<String> photoRefs) {
        URL url = null;
        if (photoRefs.iterator().hasNext()) { //not empty

            // Copies the set into an array so an index can select a reference.
            String[] strArray = photoRefs.toArray(new String[0]);
            String photoRef = strArray[cityPhotoNo];

            url = NetworkUtils.buildPhotoGmapUrl(photoRef, context);
        }
        return url;
    }

    /**
     * Rewinds after pausing, so the next tap on play starts the sound from the beginning.
     */
    void onPause() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.pause();
            mediaPlayer.seekTo(0); // next play starts from the beginning
        }
    }

    /**
     * Besides stopping playback, keeps the chosen weather layer for the next time bindMapView
     * reads the preference.
     */
    void onStop() {
        if (mediaPlayer != null && mediaPlayer.isPlaying()) {
            mediaPlayer.stop();
        }
        if (activeLayer != null) {
            Preferences.savePrefMapLayerName(context, activeLayer);
        }
    }

    /**
     * Releases the player's resources; setting the field to null lets later code create a new
     * player if needed.
     */
    void onDestroy() {
        if (mediaPlayer != null) {
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * Looks up the download URL of the animal's sound asynchronously. On success it stores the URL
     * in soundUrl and prepares the player; on failure it hides the play icon and drops the player.
     */
    private void tryLoadSound(String animal, final ViewHolderPhotoAnimals viewHolder) {
        StorageReference ref = Utils.getSoundReference(animal);
        ref.getDownloadUrl()
                .addOnSuccessListener(new OnSuccessListener<Uri>() {
                    @Override
                    public void onSuccess(Uri uri) {
                        // Kept at adapter level so the play button can restart preparation through
                        // startStopMediaPlayer after an error has released the player.
                        soundUrl = uri.toString();
                        prepareMediaPlayer(soundUrl, viewHolder.iconPlay);
                    }
                })
                .addOnFailureListener(new OnFailureListener() {
                    @Override
                    public void onFailure(@NonNull Exception e) {
                        LogUtils.LOGE(TAG, "no sound or download sound failed");
                        // Without a sound the play button stays hidden for this animal.
                        viewHolder.iconPlay.setVisibility(View.GONE);

                        //release the media player
                        if (mediaPlayer != null) {
                            mediaPlayer.release();
                            mediaPlayer = null;
                        }
                    }
                });
    }

    /**
     * Sets up the shared player for soundUrl and starts asynchronous preparation. The play icon
     * becomes visible only when preparation completes, so a tap on play before then is ignored.
     */
    private void prepareMediaPlayer(String soundUrl, final ImageView iconPlay) {
        // An existing player is reset rather than replaced, which returns it to the idle state
        // that setDataSource requires.
        if (mediaPlayer == null) {
            mediaPlayer = new MediaPlayer();
        } else {
            mediaPlayer.reset();
        }
        // An IOException is only printed, and preparation is still started below.
        try {
            mediaPlayer.setDataSource(soundUrl);
        } catch (IOException e) {
            e.printStackTrace();
        }
        mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
            @Override
            public void onPrepared(MediaPlayer mp) {
                iconPlay.setVisibility(View.VISIBLE);
            }
        });
        mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
        mediaPlayer.setAudioAttributes(new AudioAttributes.Builder()
                .setUsage(AudioAttributes.USAGE_MEDIA)
                .setContentType(AudioAttributes.CONTENT_TYPE_MUSIC)
                .build());
        // After the sound finishes it is rewound for the next tap, and
        // MainActivity.loadOrShowInterstitial is called with the adapter's context.
        mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
            @Override
            public void onCompletion(MediaPlayer mediaPlayer) {
                mediaPlayer.seekTo(0);
                MainActivity.loadOrShowInterstitial(context);
            }
        });
        mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
            @Override
            public boolean onError(MediaPlayer mp, int what, int extra) {
                // Releases and drops the player on any playback error; returning true marks the
                // error as handled, so the completion listener is not called for it.
                mediaPlayer.release();
                mediaPlayer = null;
                return true;
            }
        });
        // Non-blocking; the prepared listener above runs once the remote sound is ready.
        mediaPlayer.prepareAsync();
    }

    /**
     * Toggles playback for the play button. With no player it prepares one, so a second tap is
     * needed to play. If playing, it pauses and rewinds; otherwise it starts.
     */
    private void startStopMediaPlayer(String soundUrl, ImageView iconPlay) {
        if (mediaPlayer == null) {
            prepareMediaPlayer(soundUrl, iconPlay);
        } else {
            if (mediaPlayer.isPlaying()) {
                mediaPlayer.pause();
                mediaPlayer.seekTo(0);
            } else {
                try {
                    // start throws IllegalStateException if preparation has not finished; the
                    // player is then released so the next tap prepares a fresh one.
                    mediaPlayer.start();
                } catch (IllegalStateException e) {
                    e.printStackTrace();
                    // start called before the player was prepared
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
            }
        }
    }

    /**
     * Cache of the children views for a future day list item.
     */
    class ViewHolderFutureDay extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        /**
         * Views of a forecast row. The row layout is also the click target that shows the day's
         * extra details.
         */
        final ImageView iconView;
        final TextView dateView;
        final TextView highTempView;
        final TextView lowTempView;
        LinearLayout linearLayout;

        ViewHolderFutureDay(View view) {
            super(view);
            iconView = view.findViewById(R.id.weather_icon);
            dateView = view.findViewById(R.id.dateView);
            highTempView = view.findViewById(R.id.high_temperature);
            lowTempView = view.findViewById(R.id.low_temperature);
            // Only the linearLayoutFutureDay view listens for clicks, so onClick always receives
            // that LinearLayout.
            view.findViewById(R.id.linearLayoutFutureDay).setOnClickListener(this);
            linearLayout = view.findViewById(R.id.linearLayoutFutureDay);
        }

        /**
         * This gets called by the child views during a click.
         *
         * @param v The View that was clicked
         */
        @Override
        public void onClick(View v) {
            // The outside handler is told first; the details below are added whatever it does.
            Adapter.this.clickHandler.onClick(v);
            View ll = v.findViewById(R.id.extra_details);
            // A block already present means the previous tap's block has not been removed yet, so
            // repeated taps do not stack copies.
            if (ll == null) {
                int adapterPosition = getAdapterPosition();
                int fakePosition = getFakePosition(adapterPosition);
                // The tap's position goes through getFakePosition so the cursor lands on the same
                // forecast row the item shows; bindExtrasToUI then reads that row.
                if (cursorForecast.moveToPosition(fakePosition)) {
                    LinearLayout linearLayout = (LinearLayout) v;
                    final View v1 = LayoutInflater.from(v.getContext())
                            .inflate(R.layout.extra_details, linearLayout, false);
                    linearLayout.addView(v1);
                    bindExtrasToUI(v);
                    // The block is removed after TIME_OF_EXTRA_DETAILS_VIEW milliseconds by the
                    // Handler of the UI thread that handled the click.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            linearLayout.removeView(v1);
                        }
                    }, TIME_OF_EXTRA_DETAILS_VIEW);
                }
            }
        }
    }

    /**
     * Cache of the children views for the today list item.
     */
    class ViewHolderToday extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        /**
         * Views of the today card, including the sun, horizon and sunrise layout used by bindToday
         * and positionSunOnHorizont.
         */
        ImageView iconView;
        ImageView sun;
        ImageView horizont;
        ImageView millView;
        View sunriseLayout;
        TextView textViewNow;
        TextView textViewSunrise;
        TextView textViewSunset;
        TextView descriptionView;
        TextView highTempView;
        TextView lowTempView;

        ViewHolderToday(View view) {
            super(view);
            iconView = view.findViewById(R.id.weather_icon);
            sun = view.findViewById(R.id.icon_sun);
            horizont = view.findViewById(R.id.horizont);
            millView = view.findViewById(R.id.mill);
            sunriseLayout = view.findViewById(R.id.sunriseLayout);
            textViewNow = view.findViewById(R.id.tempNow);
            textViewSunrise = view.findViewById(R.id.sunriseTextView);
            textViewSunset = view.findViewById(R.id.sunsetTextView);
            descriptionView = view.findViewById(R.id.weather_description);
            highTempView = view.findViewById(R.id.high_temperature);
            lowTempView = view.findViewById(R.id.low_temperature);
            // Only linearLayoutToday listens for clicks, so onClick receives that LinearLayout.
            view.findViewById(R.id.linearLayoutToday).setOnClickListener(this);
        }

        /**
         * This gets called by the child views during a click.
         *
         * @param v The View that was clicked
         */
        @Override
        public void onClick(View v) {
            Adapter.this.clickHandler.onClick(v);
            final LinearLayout linearLayout = (LinearLayout) v;
            // Same pattern as the forecast row: details are added only when none are attached yet.
            View layout = linearLayout.findViewById(R.id.extra_details);
            if (layout == null) {
                // The details come from cursorNow, so nothing is added when it is null or empty.
                if (cursorNow != null && cursorNow.moveToPosition(0)) {
                    final View v1 = LayoutInflater.from(linearLayout.getContext())
                            .inflate(R.layout.extra_details, linearLayout, false);
                    linearLayout.addView(v1);
                    bindTodayExtrasToUI(linearLayout);
                    // The removal checks that the block is still attached before removing it.
                    new Handler().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            View layout = linearLayout.findViewById(R.id.extra_details);
                            if (layout != null) {
                                linearLayout.removeView(v1);
                            }
                        }
                    }, TIME_OF_EXTRA_DETAILS_VIEW);
                }
            }
        }
    }

    /**
     * Views and state of the map card: the base map image, a weather layer image drawn over it,
     * and buttons for five layers and for the map type. Coordinates and tile numbers are computed
     * once per holder when it is created.
     */
    class ViewHolderMap extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        // WarningRunnable reads the context through it.
        final Adapter adapter = Adapter.this;
        ImageView mapImageView;

        /**
         * Tile identifier for the stored location at City.ZOOM, inserted into every layer tile
         * URL.
         */
        String tileNumbers;
        ImageView layerView;
        double[] coordinatesOWM;

        View buttonLayerRain;
        View buttonLayerClouds;
        View buttonLayerTemp;
        View buttonLayerWind;
        View buttonLayerPressure;
        View buttonChangeMapType;
        Toast toast;

        ViewHolderMap(View view) {
            super(view);
            mapImageView = view.findViewById(R.id.viewMap);
            layerView = view.findViewById(R.id.layerImageView);
            // Coordinates come from preferences when the holder is created, so a later change of
            // location appears only in holders created after it.
            coordinatesOWM = Preferences.getLocationCoordinatesOWM(context);

            // Needs at least two values: index 0 is latitude and 1 is longitude.
            tileNumbers = Utils.getTileNumber(coordinatesOWM[0], coordinatesOWM[1], City.ZOOM);

            buttonLayerRain = view.findViewById(R.id.buttonRainLayer);
            buttonLayerClouds = view.findViewById(R.id.buttonCloudsLayer);
            buttonLayerTemp = view.findViewById(R.id.buttonTempLayer);
            buttonLayerWind = view.findViewById(R.id.buttonWindLayer);
            buttonLayerPressure = view.findViewById(R.id.buttonPressureLayer);
            buttonChangeMapType = view.findViewById(R.id.buttonChangeMapType);
            buttonLayerRain.setOnClickListener(this);
            buttonLayerClouds.setOnClickListener(this);
            buttonLayerTemp.setOnClickListener(this);
            buttonLayerWind.setOnClickListener(this);
            buttonLayerPressure.setOnClickListener(this);
            buttonChangeMapType.setOnClickListener(this);

            // The coordinate check is scheduled here, once per holder.
            warnIfNotMach(view);
            LogUtils.LOGD(TAG, "owm osm url tile " + "https://tile.openstreetmap.org/"
                    + tileNumbers + ".png");
        }

        private void warnIfNotMach(View view) {
            // Posted for later, so coordinates that a sync saves meanwhile are read.
            new Handler().postDelayed(new WarningRunnable(this, view), 5000L);
        }

        /* this is to warn if:
         set up id openweathermap are wrong*/
        final void showWarning(double[] coordGMAPS, double[] coordOWM, View view) {
            // When the two coordinate pairs match, nothing is written, and the warning view keeps
            // whatever text its layout gives it.
            if (!Utils.coordMatch(coordOWM, coordGMAPS)) {
                // Prints one decimal digit: 44.43 becomes "44.4", and values below 1 lose the
                // leading zero, so 0.43 becomes ".4".
                DecimalFormat df = new DecimalFormat(".#");
                //show warning
                TextView warnings = view.findViewById(R.id.mapWarningTextView);
                warnings.setText("ATENTIE\ncoord lat/lon nu se potrivesc\nposibil id-uri gresite" +
                        "\nOWM    lat " + df.format(coordOWM[0]) + "  lon " + df.format(coordOWM[1]) +
                        "\nGMAPS  lat " + df.format(coordGMAPS[0]) + "  lon " + df.format(coordGMAPS[1])
                );
            }
        }

        @Override
        public void onClick(View view) {
            Adapter.this.clickHandler.onClick(view);
            // A layer button replaces activeLayer and redraws only the layer tile, leaving the
            // base map as it is.
            if (view.getId() == R.id.buttonRainLayer) {
                activeLayer = "precipitation_new";
                showWeatherLayer(this, activeLayer);
                toast("Precipitation");
            } else if (view.getId() == R.id.buttonCloudsLayer) {
                activeLayer = "clouds_new";
                showWeatherLayer(this, activeLayer);
                toast("Clouds");
            } else if (view.getId() == R.id.buttonTempLayer) {
                activeLayer = "temp_new";
                showWeatherLayer(this, activeLayer);
                toast("Temperature");
            } else if (view.getId() == R.id.buttonWindLayer) {
                activeLayer = "wind_new";
                showWeatherLayer(this, activeLayer);
                toast("Wind");
            } else if (view.getId() == R.id.buttonPressureLayer) {
                activeLayer = "pressure_new";
                showWeatherLayer(this, activeLayer);
                toast("Pressure");
            } else if (view.getId() == R.id.buttonChangeMapType) {
                // Cycles through Utils.MAP_TYPES: with 4 types, index 3 moves to 4 and wraps to 0.
                activeMapType++;
                if (activeMapType >= Utils.MAP_TYPES.length) {
                    activeMapType = 0;
                }
                // Rebinding reloads the base map with the new type; on success its listener also
                // redraws the active layer.
                bindMapView(this);
                toast(Utils.MAP_TYPES[activeMapType]);
                // Saved at once, unlike activeLayer, which is saved only in onStop.
                Preferences.savePrefMapType(context, activeMapType);
            }
        }

        private void toast(String message) {
            // Cancels the previous toast so rapid taps show only the latest label instead of
            // queueing them.
            if (toast != null) {
                toast.cancel();
            }
            toast = Toast.makeText(Adapter.this.context, message, Toast.LENGTH_SHORT);
            toast.show();
        }
    }

    /**
     * Cache of the children views for the city photo list item.
     */
    class ViewHolderPhotoCity extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        /**
         * State of the city photo card: url is the photo that bindViewPhotoCity loads, and
         * cityPhotoNo is its index in the stored reference set.
         */
        URL url;
        int cityPhotoNo;
        ImageView imageViewCity;

        ViewHolderPhotoCity(View view) {
            super(view);
            imageViewCity = view.findViewById(R.id.imageViewCityMain);
            Set<String> photoRefs = Preferences.getRefsPhotosGmap(context);
            // With no stored references, a Gmaps place details sync is started and the photo is
            // retried after a delay. The click listener is attached only once references exist.
            if (photoRefs == null) { // first run null
                LogUtils.LOGE(TAG, "photoRefs == null");
                SyncUtils.syncPlaceDetailsGmaps(context, City.GMAPS_ID);
                trySettingPhotoDelayed();
            } else {
                // A random starting photo is chosen among the stored references; an empty set
                // leaves url null and the image does not respond to clicks.
                if (photoRefs.size() > 0) {
                    cityPhotoNo = new Random().nextInt(photoRefs.size());
                    url = getCityPhotoURL(cityPhotoNo, photoRefs);
                    imageViewCity.setOnClickListener(this);
                }
                // Stale references are refreshed in the background; the current holder keeps the
                // photo it already chose.
                if (DateUtils.areOldPhotoRefs(context)) {
                    SyncUtils.syncPlaceDetailsGmaps(context, City.GMAPS_ID);
                }
            }
        }

        /**
         * This gets called by the child views during a click.
         *
         * @param v The View that was clicked
         */
        @Override
        public void onClick(View v) {
            Adapter.this.clickHandler.onClick(v);

            // References are read again on each tap because a sync may have replaced them; the
            // wrap-around check uses the new size.
            Set<String> photoRefs = Preferences.getRefsPhotosGmap(context);
            cityPhotoNo = cityPhotoNo + 1;
            // Next photo with wrap-around: with 3 references, index 2 moves to 3, which wraps to
            // 0.
            if (cityPhotoNo >= photoRefs.size()) {
                cityPhotoNo = 0; // cycle pos
            }
            url = getCityPhotoURL(cityPhotoNo, photoRefs);
            bindViewPhotoCity(this);
        }

        /**
         * Retries the first-run load 4 seconds later, hoping the sync started by the constructor
         * has saved references by then. The first photo is used and the click listener is
         * attached; if references are still missing, it only logs and does not retry.
         */
        private void trySettingPhotoDelayed() { // it is used when is first run
            new Handler().postDelayed(new Runnable() {
                                          @Override
                                          public void run() {

                                              Set<String> photoRefs = Preferences.getRefsPhotosGmap(context);
                                              if (photoRefs != null) {
                                                  url = getCityPhotoURL(0, photoRefs);
                                                  bindViewPhotoCity(ViewHolderPhotoCity.this);
                                                  imageViewCity.setOnClickListener(ViewHolderPhotoCity.this);
                                              } else {
                                                  LogUtils.LOGE(TAG, "photoRefs == null");
                                              }
                                          }
                                      },
                    4000L);
        }
    }

    /**
     * State of the animal card: photoNo is the current index into City.ANIMALS, and iconPlay is
     * the play button that prepareMediaPlayer shows once a sound is ready.
     */
    class ViewHolderPhotoAnimals extends RecyclerView.ViewHolder
            implements View.OnClickListener {

        int photoNo;

        ImageView imageViewAnimal;
        ImageView iconPlay;

        ViewHolderPhotoAnimals(View view) {
            super(view);
            imageViewAnimal = view.findViewById(R.id.imageViewAnimals);
            iconPlay = view.findViewById(R.id.ic_action_play);
            // Each new holder starts with a random animal in 0 to City.ANIMALS.length − 1.
            photoNo = new Random().nextInt(City.ANIMALS.length);
            imageViewAnimal.setOnClickListener(this);
            iconPlay.setOnClickListener(this);
        }

        /**
         * This gets called by the child views during a click.
         *
         * @param v The View that was clicked
         */
        @Override
        public void onClick(View v) {
            Adapter.this.clickHandler.onClick(v);
            int id = v.getId();
            // A tap on the image moves to the next animal with wrap-around; a tap on the play icon
            // toggles its sound.
            if (id == R.id.imageViewAnimals) {
                photoNo++;
                if (photoNo > City.ANIMALS.length - 1) {
                    photoNo = 0; // cycle pos
                }
                // The old animal's sound must not be playable: the icon is hidden and the player
                // released before the next animal loads.
                iconPlay.setVisibility(View.GONE);
                //release the media player
                if (mediaPlayer != null) {
                    mediaPlayer.release();
                    mediaPlayer = null;
                }
                // Clearing soundUrl makes play taps ignored until tryLoadSound finds the new
                // animal's sound.
                soundUrl = null;
                bindViewAnimals(this);

            } else if (id == R.id.ic_action_play) {
                // soundUrl is set only after a successful lookup, so a play tap does nothing while
                // the lookup is pending or after it failed.
                if (soundUrl != null) {
                    startStopMediaPlayer(soundUrl, iconPlay);
                }
            }
        }
    }

    /**
     * Every holder's onClick passes the tapped view to this handler before doing its own work.
     */
    interface AdapterOnClickHandler {
        void onClick(View v);
    }

}
