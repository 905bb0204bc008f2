/*
 * Looks up album cover art for a track, artist and album through the Gn music SDK and posts the
 * decoded bitmap to a Handler. The constructor reads a license string from the app assets and
 * builds the SDK manager, user and local storage. It marks the object initialized only if all of
 * that succeeds, and sets the default locale on a separate thread. Each execute call cancels any
 * running search and starts a TextSearchTask, which stores the query in shared fields and runs a
 * CoverArtTask in the background. A shared lock guards the cancelled and initialized flags and the
 * cancel call on the current GnMusicId. Results are delivered only if the task's request id still
 * matches the latest one set through setRequestId.
 */
package com.draratro.evc.app.launcher;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.ixdavan.gnsdk.GnAlbum;
import com.ixdavan.gnsdk.GnAlbumIterable;
import com.ixdavan.gnsdk.GnAlbumIterator;
import com.ixdavan.gnsdk.GnAssetFetch;
import com.ixdavan.gnsdk.GnDescriptor;
import com.ixdavan.gnsdk.GnException;
import com.ixdavan.gnsdk.GnImageSize;
import com.ixdavan.gnsdk.GnLanguage;
import com.ixdavan.gnsdk.GnLicenseInputMode;
import com.ixdavan.gnsdk.GnLocale;
import com.ixdavan.gnsdk.GnLocaleGroup;
import com.ixdavan.gnsdk.GnLookupData;
import com.ixdavan.gnsdk.GnLookupLocalStream;
import com.ixdavan.gnsdk.GnManager;
import com.ixdavan.gnsdk.GnMusicId;
import com.ixdavan.gnsdk.GnRegion;
import com.ixdavan.gnsdk.GnResponseAlbums;
import com.ixdavan.gnsdk.GnStatus;
import com.ixdavan.gnsdk.GnStorageSqlite;
import com.ixdavan.gnsdk.GnUser;
import com.ixdavan.gnsdk.GnUserStore;
import com.ixdavan.gnsdk.IGnCancellable;
import com.ixdavan.gnsdk.IGnStatusEvents;

import com.draratro.evc.app.launcher.util.Logger;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

public class CoverArtDownloader
{
    /**
     * Receives the outcome: message what 1 with a Bundle holding the bitmap, or what 0 when no
     * image was found.
     */
    private Handler          handler    = null;
    /**
     * Latest request id; tasks copy it when started and compare against it again on delivery, so
     * setting a newer id causes older results to be dropped.
     */
    private int              requestId  = 0;

    private int coverSize = 0;

    private TextSearchTask   textSearch = null;
    // Stores an instance of GnManager to use for music search.
    private GnManager        manager    = null;
    private GnUserStore      userStore  = null;
    private GnUser           user       = null;
    /**
     * The lookup in progress, replaced on each fetch; cancel reads it under lock so a running
     * query can be stopped.
     */
    private GnMusicId        musicId    = null;
    /**
     * App-side cancel flag shared by the search, its status callback and result delivery; each
     * start resets it to false.
     */
    private boolean          cancelled  = false;
    /**
     * Guards cancelled, initialized and the cancel call on musicId across the calling thread and
     * the background task.
     */
    private Object      lock = new Object();
    /**
     * Query values written by start on the caller thread and read by fetchCoverArt in the
     * background.
     */
    private String      track = null;
    private String      artist = null;
    private String      album = null;
    /**
     * Set only after the SDK objects are built; fetchCoverArt returns null while this is false.
     */
    private boolean     initialized = false;
    private DefaultLocaleSetter locale = null;


    public CoverArtDownloader(Context context, Handler handler)
    {
        Logger.info("TandemJacketDownLoad", "init");
        context.getResources().getConfiguration().locale.getLanguage();

        try{
            TypedArray typedArray;

            typedArray = context.getResources().obtainTypedArray(R.array.ixdavan);
            typedArray.getResourceId(0, 0);

            initIxdavan("YOUR_CLIENT_ID", "YOUR_CLIENT_TAG");

            typedArray.recycle();

        }catch (Exception e){
            Logger.error("TandemJacketDownLoad", e.toString());
        }

        this.handler = handler;

    }

    /**
     * Returns the whole asset as one string: the \A delimiter matches only the start of input, so
     * the first token is the full stream, and an empty asset gives an empty string. An
     * IOException, such as one for a missing asset, yields null.
     */
    private String readAsset( final String name )
    {
        String res = null;

        try {
            AssetManager assetManager = AppRemoteApplication.getAppContext().getAssets();
            InputStream is = null;

            is = assetManager.open(name);
            if ( null != is )
            {
                Scanner scanner = new Scanner( is ).useDelimiter("\\A");
                res = scanner.hasNext() ? scanner.next() : "";
                is.close();
            }
            else
            {
                Logger.debug( "TandemJacketDownLoad", "Asset not found:" + name );
            }
        }
        catch ( IOException e )
        {
        }

        return res;
    }

    /**
     * Builds the SDK manager from the license text, then the user store and a user tagged with the
     * app's version name. It then enables local storage and lookup and starts the default locale
     * setup on its own thread. A failure at any step, including a missing license, leaves
     * initialized false, so later fetches return null without querying.
     */
    private void initIxdavan(String clientId, String clientTag)
    {

        this.initialized = false;

        String license = this.readAsset( "license_file.txt" );
        if ( null == license )
        {
            Logger.debug( "TandemJacketDownLoad", "Asset not load!" );
        }
        else
        {
            try
            {
                // Get application context
                final Context context = AppRemoteApplication.getAppContext();

                this.manager = new GnManager(context,
                        license, GnLicenseInputMode.kLicenseInputModeString);

                this.userStore = new GnUserStore(context);

                {
                    PackageManager pmanager = context.getPackageManager();
                    PackageInfo packageInfo = pmanager.getPackageInfo(
                            context.getPackageName(), PackageManager.GET_META_DATA);
                    this.user = new GnUser(this.userStore, clientId, clientTag, packageInfo.versionName);

                    // Enable local storage
                    GnStorageSqlite.enable();
                    GnLookupLocalStream.enable();

                    this.locale = new DefaultLocaleSetter( GnLocaleGroup.kLocaleGroupMusic, GnLanguage.kLanguageEnglish, GnRegion.kRegionGlobal, GnDescriptor.kDescriptorDefault, this.user ); ;
                    new Thread(this.locale).start();

                }
                this.initialized = true;
            }
            catch (GnException e) {
                Logger.debug("TandemJacketDownLoad",e.getMessage());
            }
            catch (PackageManager.NameNotFoundException e) {
                Logger.debug("TandemJacketDownLoad",e.getMessage());
            }
        }
    }
    private boolean isCancelled(){
        synchronized (lock){
            return this.cancelled;
        }
    }
    /**
     * Stops the current search, if any, through TextSearchTask.cancel; nothing new runs until the
     * next execute.
     */
    public void cancelAll()
    {
        Logger.info("TandemJacketDownLoad", "CancelAll");
        if (this.textSearch != null) {
                this.textSearch.cancel();
        }
    }

    /*
     * Sets the Request ID value
     */
    public void setRequestId(final int id)
    {
        // Call before execute: start copies this value into the task, and deliverResult drops the
        // result if the field has changed since then.
        this.requestId = id;
    }

    /**
     * Cancels the previous search first, which asks its SDK lookup to stop, then starts a new one;
     * stale results are filtered by request id in deliverResult.
     */
    public void execute(final String track, final String artist, final String album)
    {
        Logger.info("TandemJacketDownLoad", "execute");
        Logger.debug("TandemJacketDownLoad", "track = " + track);
        Logger.debug("TandemJacketDownLoad", "artist= " + artist);
        Logger.debug("TandemJacketDownLoad", "album = " + album);

        // キャンセル（gracenote通信）
        if (this.textSearch != null) {
                this.textSearch.cancel();
        }

        this.coverSize = 32;

        this.textSearch = new TextSearchTask();
        this.textSearch.start( artist, album, track );
    }

    /**
     * Starts the background task and bridges the app-side cancel flag to the SDK: on each status
     * callback it asks the running SDK operation to stop once cancel has been called.
     */
    public class TextSearchTask implements IGnStatusEvents
    {
        CoverArtTask task = null;

        public TextSearchTask()
        {
        }

        /**
         * Sets the SDK lookup's cancel flag and the shared cancelled flag together under lock, so
         * both the background loop and deliverResult see the cancel.
         */
        public void cancel()
        {
            synchronized (lock) {
                Logger.info("TandemJacketDownLoad", "textSearchCancel");
                if (musicId != null) {
                    musicId.setCancel(true);
                }
                // タスクがgracenoteの処理を終了したか否かにかかわらずアプリ側で処理をキャンセルしていることを明示する
                cancelled = true;
            }
        }

        public void start(final String strTrack, final String strArtist, final String strAlbum)
        {
            Logger.info("TandemJacketDownLoad", "Textsearch start");
            // Clears any cancel left by a previous search before the new task starts, since the
            // flag is shared.
            cancelled = false;
            track = strTrack;
            artist = strArtist;
            album = strAlbum;

            task = new CoverArtTask();
            task.setStatusEvents(this);
            // Captures requestId now; deliverResult compares it with the field's value at delivery
            // time.
            task.setTaskRequestId(requestId);
            task.execute();
        }

        @Override
        public void statusEvent( GnStatus status, long percentComplete, long bytesTotalSent, long bytesTotalReceived, IGnCancellable arg4 )
        {
            // The same status events object is passed to both the album lookup and the image
            // download, so a cancel reaches whichever of them is running.
            if ( cancelled &&  arg4 != null ){
                arg4.setCancel(true);
            }
        }

    };

    /**
     * Runs the lookup and download in doInBackground and hands the bitmap to deliverResult on the
     * UI thread.
     */
    public class CoverArtTask extends AsyncTask<Void, Integer, Bitmap>
    {
        private int taskRequestId = 0;
        private IGnStatusEvents statusEvents = null;

        public void setStatusEvents( IGnStatusEvents value )
        {
            statusEvents = value;
        }

        public void setTaskRequestId(final int reqId)
        {
            taskRequestId = reqId;
        }

        @Override
        protected void onPreExecute() {
            // Override
            // なにもしない
        }

        @Override
        protected Bitmap doInBackground(Void... param)
        {
            return this.fetchCoverArt(param);
        }

        @Override
        protected void onProgressUpdate( Integer... values )
        {
            // Override
            // なにもしない
            this.onProgress(values);
        }

        @Override
        protected void onPostExecute(final Bitmap coverImage)
        {
            this.deliverResult(coverImage);
        }

        @Override
        protected void onCancelled()
        {
            // Does Nothing
        }

        protected void onProgress(Integer ... param)
        {
        }

        /**
         * Queries albums matching the artist, album and track, keeps the small cover URL of the
         * album with the highest match score of at least 90, then downloads that image and decodes
         * it to a Bitmap. For scores 85, 92, 95 and 95, all with URLs, 85 is skipped, 92 is taken,
         * then the first 95 replaces it and the second does not, since the test is strictly
         * greater. Any GnException gives null.
         */
        protected Bitmap fetchCoverArt(Void ... param)
        {
            synchronized (lock){
                // Without a completed init there is no SDK user to query with.
                if (!initialized){
                    return null;
                }
            }
            try
            {
                // Stored in the shared field so cancel can reach this lookup.
                musicId = new GnMusicId(user, statusEvents);

                musicId.options().lookupData(GnLookupData.kLookupDataContent, true);

                final GnResponseAlbums response = musicId.findAlbums( artist, album, track,
                        track, null);
                GnAlbumIterable iterable = response.albums();

                // Check link response is OK, all we care about is coverart
                if (response.resultCount() != 0) {
                    if (iterable != null && ! CoverArtDownloader.this.isCancelled()) {
                        GnAlbumIterator iter = iterable.getIterator();
                        // 現在の画像が最大スコアを超えている場合に最新のパスを保持するようにして、繰り返し2回目以降も行う
                        String bestURL = "";
                        long bestScore = 0;
                        // The cancel check is repeated for each album, so a cancel stops the scan
                        // early.
                        while(iter.hasNext() && ! CoverArtDownloader.this.isCancelled()) {
                            GnAlbum album = iter.next();
                            String url = album.coverArt().asset(GnImageSize.kImageSizeSmall).url();
                            long score = album.matchScore();

                            // 取得した画像がある、かつ スコアが90以上、かつ スコア値が現在の画像を超える場合に書き換える
                            if(url != null && !url.isEmpty() && (score >= 90) && (score > bestScore)) {
                                bestURL = url;
                                bestScore = score;
                            }
                        }

                        // ファイルパスから画像を取得するオブジェクトを生成
                        if (bestURL != null){
                            GnAssetFetch assetFetch = new GnAssetFetch(user, bestURL, statusEvents);
                            // 画像をbyte列として取得
                            byte[] coverArtData = assetFetch.data();
                            // 画像を用意
                            Bitmap cover = BitmapFactory.decodeStream( new ByteArrayInputStream( coverArtData ) );

                            return cover;
                        }
                    }
                }
            }
            catch (GnException e)
            {
            }
            return null;
        }

        /**
         * Runs on the UI thread after the fetch. It sends what 1 with a Bundle keyed by the
         * request id as a string, for example key "7" for request 7, or what 0 for a null bitmap.
         * If a newer request id was set or the search was cancelled, nothing is sent.
         */
        protected void deliverResult( final Bitmap coverImage)
        {
            // 送り元のリクエストが合致しているか確認
            if ((taskRequestId == requestId) && (CoverArtDownloader.this.isCancelled() == false)) {
                if (coverImage != null) {
                    Logger.debug("TandemJacketDownLoad", "coverArt get");

                    Bundle bundle = new Bundle();
                    bundle.putParcelable(String.valueOf(this.taskRequestId), coverImage);
                    handler.obtainMessage(1, bundle)
                            .sendToTarget();
                } else {
                    handler.obtainMessage(0).sendToTarget();
                }
            } else {
                Logger.debug("TandemJacketDownLoad", "Request id is not match!");
            }
        }
    }

    /**
     * Sets the group default locale for the given group, language, region and descriptor. It runs
     * on its own thread started by initIxdavan and logs any SDK error instead of throwing.
     */
    class DefaultLocaleSetter implements Runnable
    {
        GnLocaleGroup localeGroup;
        GnLanguage language;
        GnRegion region;
        GnDescriptor descriptor;
        GnUser user;

        DefaultLocaleSetter(GnLocaleGroup localeGroup, GnLanguage language, GnRegion region, GnDescriptor descriptor, GnUser user)
        {
            this.localeGroup=localeGroup;
            this.language=language;
            this.region=region;
            this.descriptor=descriptor;
            this.user=user;
        }

        public void run()
        {
            try
            {
                new GnLocale(localeGroup, language, region, descriptor, CoverArtDownloader.this.user).setGroupDefault();
            }
            catch (GnException e)
            {
                Log.e("TandemJacketDownLoad",e.errorCode() + ", " + e.errorDescription() + ", " + e.errorModule());
            }
        }
    }

}
