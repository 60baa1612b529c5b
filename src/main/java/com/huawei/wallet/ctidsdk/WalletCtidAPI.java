/*
 * Client wrapper that binds to a wallet service over Binder and forwards identity-card requests to
 * it, returning the service's replies as typed result objects. Each public call follows the same
 * path: check a few request fields, call initService to bind and wait for the connection, wrap the
 * request as JSON in a Request, call the service, and parse the reply content back with Gson.
 * Local failures are folded into error results or codes instead of being thrown. The service proxy
 * lives in mCtidService, guarded by the static lock and set or cleared by the connection
 * callbacks. Both initTA variants first make sure a model asset has been pushed to the service
 * through shared memory.
 */
package com.huawei.wallet.ctidsdk;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.IBinder;
import android.os.Looper;
import android.os.MemoryFile;
import android.os.ParcelFileDescriptor;
import android.os.RemoteException;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.huawei.wallet.idcard.service.BaseResult;
import com.huawei.wallet.idcard.service.BooleanResult;
import com.huawei.wallet.idcard.service.CtidRequest;
import com.huawei.wallet.idcard.service.CtidResult;
import com.huawei.wallet.idcard.service.DeleteResult;
import com.huawei.wallet.idcard.service.DownloadRequest;
import com.huawei.wallet.idcard.service.DownloadResult;
import com.huawei.wallet.idcard.service.FinishTAResult;
import com.huawei.wallet.idcard.service.ICtidService;
import com.huawei.wallet.idcard.service.ImageRequest;
import com.huawei.wallet.idcard.service.ImageResult;
import com.huawei.wallet.idcard.service.InitTAResult;
import com.huawei.wallet.idcard.service.PinRequest;
import com.huawei.wallet.idcard.service.PinResult;
import com.huawei.wallet.idcard.service.Request;
import com.huawei.wallet.idcard.service.Result;
import com.huawei.wallet.idcard.service.SecImageRequest;
import com.huawei.wallet.idcard.service.TokenRequest;
import com.huawei.wallet.idcard.service.TokenResult;
import com.huawei.wallet.idcard.service.VersionRequest;
import com.huawei.wallet.idcard.service.VersionResult;

import java.io.FileDescriptor;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

/**
 * Each instance holds its own binding and proxy, but every instance shares the one static monitor,
 * lock, for connection waits.
 */
public class WalletCtidAPI {
    private static final String TAG = "WalletCtidAPI";

    /**
     * Only the application context is kept, so the binding is tied to the application rather than
     * to whatever Activity or Service was passed in.
     */
    private Context mContext;

    /**
     * Null until onServiceConnected fills it, and null again after a disconnect; it is written
     * under lock, and the public methods use it only after initService has returned.
     */
    ICtidService mCtidService;

    /**
     * The action and the package below form the bind intent; setting the package makes the intent
     * explicit, which bindService requires on current Android releases.
     */
    private static final String ACTION = "com.huawei.wallet.ctid.service.VERIFY_CTID";

    private static final String WALLET_PACKAGE_NAME = "com.huawei.wallet";

    /**
     * Key used both to ask the service whether the model data is present and to tag the data
     * written to it.
     */
    private static final String MODEL_FILE_TYPE = "model_file_type";

    /**
     * Asset name of the model file copied out of this app's assets.
     */
    private static final String MODEL_FILE_NAME = "modeldata.bin";

    /**
     * Returned, or set as the result code, for rejected input and for every local failure: bind
     * errors, remote exceptions and write errors.
     */
    private static final int PARAMS_ERROR = 1001;

    /**
     * Number of trailing characters kept by handleStringLength.
     */
    private static final int string_length_limit = 4;

    /**
     * Does not bind; binding is deferred to the first call that needs the service.
     */
    public WalletCtidAPI(Context context) {
        this.mContext = context.getApplicationContext();
    }

    /**
     * Rejects the request before any service traffic if any of the four version or mode fields is
     * missing; otherwise returns the service's TokenResult as parsed from its JSON reply.
     */
    public TokenResult getToken(TokenRequest tokenRequest) {
        Log.i(TAG, "exec getToken");
        TokenResult tokenError = new TokenResult();
        // TextUtils.isEmpty treats null and "" alike, so either one in any of the four fields
        // yields code 1001 with "params illegal".
        if (TextUtils.isEmpty(tokenRequest.getCapturePhotoCtrlVersion()) || TextUtils.isEmpty(tokenRequest.getReadCardCtrlVersion()) || TextUtils.isEmpty(tokenRequest.getAuthCodeCtrlVersion()) || TextUtils.isEmpty(tokenRequest.getAuthMode())) {
            tokenError.setResultCode(PARAMS_ERROR);
            tokenError.setResultDesc("params illegal");
            return tokenError;
        }
        try {
            // initService throws IllegalStateException when the service cannot be bound or when
            // the caller is on the main thread before a connection exists; the catch below turns
            // both into code 1001.
            initService();
        } catch (Exception e) {
            Log.i(TAG, "getToken initService exception: " + e.toString());
            tokenError.setResultCode(PARAMS_ERROR);
            tokenError.setResultDesc("getToken failed");
            return tokenError;
        }
        try {
            Gson gson = new Gson();
            // The whole request object is serialized, so its field names must match what the
            // service parses, and the reply content must match TokenResult's fields.
            Result serviceResult = this.mCtidService.getToken(new Request(gson.toJson(tokenRequest)));
            Gson tokenResultGson = new Gson();
            return tokenResultGson.fromJson(serviceResult.getContent(), TokenResult.class);
        } catch (RemoteException e) {
            Log.i(TAG, "getToken exception: " + e.toString());
            tokenError.setResultCode(PARAMS_ERROR);
            tokenError.setResultDesc("getToken failed");
            return tokenError;
        }
    }

    /**
     * Keeps only the last four characters of the two version strings and writes them back into the
     * same request. Null, empty and short values are left as they are. Example: "V1.2.3" has
     * length 6, so substring(2) gives ".2.3".
     */
    private void handleStringLength(TokenRequest request){
        String photoCap = request.getCapturePhotoCtrlVersion();
        String readCard = request.getReadCardCtrlVersion();

        // The negated condition skips trimming when the value is empty or at most four characters
        // long, which also keeps substring from seeing a negative index.
        if (!(TextUtils.isEmpty(photoCap) || photoCap.length() <= string_length_limit)){
            photoCap = photoCap.substring(photoCap.length() - string_length_limit);
        }

        if (!(TextUtils.isEmpty(readCard) || readCard.length() <= string_length_limit)){
            readCard = readCard.substring(readCard.length() - string_length_limit);
        }

        request.setCapturePhotoCtrlVersion(photoCap);
        request.setReadCardCtrlVersion(readCard);
    }

    /**
     * Binds, makes sure the model data is on the service side, and only then calls initTA. A
     * nonzero code from the model check or write is returned as is, and initTA is not called in
     * that case.
     */
    public int initTA() {
        try {
            initService();
        } catch (Exception e) {
            Log.i(TAG, "initTA initService exception: " + e.toString());
            return PARAMS_ERROR;
        }
        try {
            int retCode = writeFileToServiceApp(this.mCtidService);
            if (retCode != 0) {
                return retCode;
            }else{
                Result serviceResult = this.mCtidService.initTA();
                Gson initTAGson = new Gson();
                // The service's code is returned unchanged; 0 is the only value the model step
                // treats as success.
                InitTAResult result = initTAGson.fromJson(serviceResult.getContent(), InitTAResult.class);
                return result.getResultCode();
            }
        } catch (RemoteException e) {
            Log.i(TAG, "initTA exception: " + e.toString());
            return PARAMS_ERROR;
        }

    }

    /**
     * Asks the service whether data under MODEL_FILE_TYPE exists. A nonzero code from that query
     * is passed up, an absent file triggers writeFile, and a present file returns 0 without
     * writing.
     */
    private int writeFileToServiceApp(ICtidService service) {
        try {
            Result serviceResult = service.isFileExit(MODEL_FILE_TYPE);
            Gson isFileExitGson = new Gson();
            BooleanResult isFileExitResult = isFileExitGson.fromJson(serviceResult.getContent(), BooleanResult.class);
            int retCode = 0;
            if (isFileExitResult.getResultCode() != 0) {
                return isFileExitResult.getResultCode();
            }else{
                boolean fileExit = isFileExitResult.getBoolResult();
                if (!fileExit) {
                    retCode = writeFile(MODEL_FILE_NAME);
                }
                return retCode;
            }
        } catch (RemoteException e) {
            Log.i(TAG, "writeFileToServiceApp exception: " + e.toString());
            return PARAMS_ERROR;
        }
    }

    /**
     * Copies the asset into an anonymous shared-memory region and hands the service a descriptor
     * for it through writeData. It returns the service's code from the reply, or 1001 when any
     * step throws.
     */
    private int writeFile(String fileName) {
        try {
            InputStream is = this.mContext.getAssets().open(fileName);
            // The region is sized from is.available() before any read, so the copy below relies on
            // that being the asset's full length.
            MemoryFile memoryFile = new MemoryFile(fileName, is.available());
            byte[] buffer = new byte[1024];
            OutputStream outputStream = memoryFile.getOutputStream();
            int counter = 0;
            // read returns -1 at end of stream, which ends the loop; each pass writes only the
            // bytes actually read.
            while ((counter = is.read(buffer)) > 0) {
                outputStream.write(buffer, 0, counter);
            }
            // MemoryFile does not expose its descriptor publicly, so it is fetched via reflection
            Method method = MemoryFile.class.getDeclaredMethod("getFileDescriptor");
            // The returned descriptor refers to the shared-memory region just filled.
            FileDescriptor fd = (FileDescriptor)method.invoke(memoryFile);
            // dup gives an independent descriptor that can be sent over Binder; closing it after
            // writeData releases only this copy.
            ParcelFileDescriptor pfdFd =ParcelFileDescriptor.dup(fd);
            // Stays empty unless the name is MODEL_FILE_NAME; the only caller passes
            // MODEL_FILE_NAME, so the type sent is MODEL_FILE_TYPE.
            String modelType = "";
            if (fileName.equals(MODEL_FILE_NAME)){
                modelType = MODEL_FILE_TYPE;
            }
            Result writeResult = this.mCtidService.writeData(modelType, pfdFd);
            pfdFd.close();
            is.close();
            Gson gson = new Gson();
            // Only the result code of the reply is used, parsed through BaseResult.
            BaseResult result = gson.fromJson(writeResult.getContent(), BaseResult.class);
            return result.getResultCode();
        } catch (IOException e) {
            // Every caught exception type is logged the same way and falls through to the 1001
            // return below.
            Log.i(TAG, "writefile exception: " + e.toString());
        } catch (NoSuchMethodException e) {
            Log.i(TAG, "writefile exception: " + e.toString());
        } catch (InvocationTargetException e) {
            Log.i(TAG, "writefile exception: " + e.toString());
        } catch (IllegalAccessException e) {
            Log.i(TAG, "writefile exception: " + e.toString());
        } catch (RemoteException e) {
            Log.i(TAG, "writefile exception: " + e.toString());
        }
        return PARAMS_ERROR;
    }

    /**
     * Same sequence as initTA(), but ends with initTANew and passes apiVersion and ctidInfoLen
     * through without checking them.
     */
    public int initTA(int apiVersion, int ctidInfoLen) {
        try {
            initService();
        } catch (Exception e) {
            Log.i(TAG, "initTA initService exception: " + e.toString());
            return PARAMS_ERROR;
        }
        try {
            int retCode = writeFileToServiceApp(this.mCtidService);
            if (retCode != 0) {
                return retCode;
            }else{
                Result serviceResult = this.mCtidService.initTANew(apiVersion, ctidInfoLen);
                Gson initTAGson = new Gson();
                InitTAResult result = initTAGson.fromJson(serviceResult.getContent(), InitTAResult.class);
                return result.getResultCode();
            }
        } catch (RemoteException e) {
            Log.i(TAG, "initTA exception: " + e.toString());
            return PARAMS_ERROR;
        }
    }

    /**
     * Binds if needed and calls finishTA without the model-file step; its result code is returned
     * unchanged.
     */
    public int finishTA() {
        try {
            initService();
        } catch (Exception e) {
            Log.i(TAG, "finishTA initService exception: " + e.toString());
            return PARAMS_ERROR;
        }

        try {
            Result serviceResult = this.mCtidService.finishTA();
            Gson finishTAGson = new Gson();
            FinishTAResult result = finishTAGson.fromJson(serviceResult.getContent(), FinishTAResult.class);
            return result.getResultCode();
        } catch (RemoteException e) {
            Log.i(TAG, "finishTA exception: " + e.toString());
            return PARAMS_ERROR;
        }
    }

    /**
     * Takes no input check. Unlike the other calls, failures here use result code 1 with an empty
     * description rather than 1001.
     */
    public VersionResult getCapturePhotoCtrlVersion(VersionRequest versionRequest) {
        Log.i(TAG, "exec getCapturePhotoCtrlVersion");
        VersionResult versionError = new VersionResult();

        try {
            initService();
        } catch (Exception e) {
            Log.i(TAG, "getCapturePhotoCtrlVersion initService exception: " + e.toString());
            versionError.setResultCode(1);
            versionError.setResultDesc("");
            return versionError;
        }

        try {
            Gson gson = new Gson();
            Result serviceResult = this.mCtidService.getCapturePhotoCtrlVersion(new Request(gson.toJson(versionRequest)));
            Gson versionResultGson = new Gson();
            return versionResultGson.fromJson(serviceResult.getContent(), VersionResult.class);
        } catch (RemoteException e) {
            Log.i(TAG, "getCapturePhotoCtrlVersion exception: " + e.toString());
            versionError.setResultCode(1);
            versionError.setResultDesc("");
            return versionError;
        }
    }

    /**
     * Only the token is checked, and only for null; an empty token is still sent.
     */
    public CtidResult getCtidInfo(CtidRequest ctidRequest) {
        Log.i(TAG, "exec getCtidInfo");
        CtidResult ctidError = new CtidResult();

        if (ctidRequest.getToken() == null) {
            ctidError.setResultCode(PARAMS_ERROR);
            ctidError.setResultDesc("params illegal");
            return ctidError;
        }
        try {
            initService();
        } catch (Exception e) {
            Log.i(TAG, "getCtidInfo initService exception: " + e.toString());
            ctidError.setResultCode(PARAMS_ERROR);
            ctidError.setResultDesc("getCtidInfo failed");
            return ctidError;
        }

        try {
            Gson gson = new Gson();
            Result serviceResult = this.mCtidService.getCtidInfo(new Request(gson.toJson(ctidRequest)));
            Gson ctidResultGson = new Gson();
            return ctidResultGson.fromJson(serviceResult.getContent(), CtidResult.class);
        } catch (RemoteException e) {
            Log.i(TAG, "getCtidInfo exception: " + e.toString());
            ctidError.setResultCode(PARAMS_ERROR);
            ctidError.setResultDesc("getCtidInfo failed");
            return ctidError;
        }
    }

    /**
     * Requires a non-null image and token. The request parcelable is passed straight to the
     * service, and its ImageResult is returned directly, with no JSON step.
     */
    public ImageResult getUnsecImageInfo(ImageRequest imageRequest) {
        Log.i(TAG, "exec getUnsecImageInfo");
        ImageResult unsecImageError = new ImageResult();

        if (imageRequest.getImage() == null || imageRequest.getToken() == null) {
            unsecImageError.setResultCode(PARAMS_ERROR);
            unsecImageError.setResultDesc("params illegal");
            return unsecImageError;
        }
        try {
            initService();
        } catch (Exception e) {
            Log.i(TAG, "getUnsecImageInfo initService exception: " + e.toString());
            unsecImageError.setResultCode(PARAMS_ERROR);
            unsecImageError.setResultDesc("getUnsecImageInfo failed");
            return unsecImageError;
        }
        try {
            return this.mCtidService.getUnsecImageInfo(imageRequest);
        } catch (RemoteException e) {
            Log.i(TAG, "getUnsecImageInfo exception: " + e.toString());
            unsecImageError.setResultCode(PARAMS_ERROR);
            unsecImageError.setResultDesc("getUnsecImageInfo failed");
            return unsecImageError;
        }
    }

    /**
     * Uses the same direct parcelable path as getUnsecImageInfo; only the token is checked for
     * null.
     */
    public ImageResult getSecImageInfo(SecImageRequest secImageRequest) {
        Log.i(TAG, "exec getSecImageInfo");
        ImageResult secImageError = new ImageResult();

        if (secImageRequest.getToken() == null) {
            secImageError.setResultCode(PARAMS_ERROR);
            secImageError.setResultDesc("params illegal");
            return secImageError;
        }
        try {
            initService();
        } catch (Exception e) {
            Log.i(TAG, "getSecImageInfo initService exception: " + e.toString());
            secImageError.setResultCode(PARAMS_ERROR);
            secImageError.setResultDesc("getSecImageInfo failed");
            return secImageError;
        }
        try {
            return this.mCtidService.getSecImageInfo(secImageRequest);
        } catch (RemoteException e) {
            Log.i(TAG, "getSecImageInfo exception: " + e.toString());
            secImageError.setResultCode(PARAMS_ERROR);
            secImageError.setResultDesc("getSecImageInfo failed");
            return secImageError;
        }
    }

    /**
     * Uses the JSON path like getToken; only the token is checked for null before binding.
     */
    public PinResult getPinInfo(PinRequest pinRequest) {
        Log.i(TAG, "exec getPinInfo");
        PinResult pinError = new PinResult();

        if (pinRequest.getToken() == null) {
            pinError.setResultCode(PARAMS_ERROR);
            pinError.setResultDesc("params illegal");
            return pinError;
        }

        try {
            initService();
        } catch (Exception e) {
            Log.i(TAG, "getPinInfo initService exception: " + e.toString());
            pinError.setResultCode(PARAMS_ERROR);
            pinError.setResultDesc("getPinInfo failed");
            return pinError;
        }

        try {
            Gson gson = new Gson();
            Result serviceResult = this.mCtidService.getPinInfo(new Request(gson.toJson(pinRequest)));
            Gson pinResultGson = new Gson();
            return pinResultGson.fromJson(serviceResult.getContent(), PinResult.class);
        } catch (RemoteException e) {
            Log.i(TAG, "getPinInfo exception: " + e.toString());
            pinError.setResultCode(PARAMS_ERROR);
            pinError.setResultDesc("getPinInfo failed");
            return pinError;
        }
    }

    /**
     * Does no field checks of its own; the request is serialized as it stands and the service's
     * DownloadResult is returned.
     */
    public DownloadResult download(DownloadRequest downloadRequest) {
        Log.i(TAG, "exec download");
        DownloadResult downloadError = new DownloadResult();

        try {
            initService();
        } catch (Exception e) {
            Log.i(TAG, "download initService exception: " + e.toString());
            downloadError.setResultCode(PARAMS_ERROR);
            downloadError.setResultDesc("download failed");
            return downloadError;
        }

        try {
            Gson gson = new Gson();
            Result serviceResult = this.mCtidService.download(new Request(gson.toJson(downloadRequest)));
            Gson downloadResultGson = new Gson();
            return downloadResultGson.fromJson(serviceResult.getContent(), DownloadResult.class);
        } catch (RemoteException e) {
            Log.i(TAG, "download exception: " + e.toString());
            downloadError.setResultCode(PARAMS_ERROR);
            downloadError.setResultDesc("download failed");
            return downloadError;
        }
    }

    /**
     * Same trimming as the TokenRequest version: only the last four characters of each version
     * string are kept.
     */
    private void handleStringLength(DownloadRequest request){
        String photoCap = request.getCapturePhotoCtrlVersion();
        String readCard = request.getReadCardCtrlVersion();

        if (!(TextUtils.isEmpty(photoCap) || photoCap.length() <= string_length_limit)){
            photoCap = photoCap.substring(photoCap.length() - string_length_limit);
        }

        if (!(TextUtils.isEmpty(readCard) || readCard.length() <= string_length_limit)){
            readCard = readCard.substring(readCard.length() - string_length_limit);
        }

        request.setCapturePhotoCtrlVersion(photoCap);
        request.setReadCardCtrlVersion(readCard);
    }

    /**
     * True only when serverId, both version strings and authMode are non-empty, idVerifyData is
     * non-null, and at least one of photo data or PIN data is non-null. Example: with PIN data set
     * and photo data null, the last clause still holds.
     */
    private boolean isParamsIsValid(DownloadRequest downloadRequest){
        return !TextUtils.isEmpty(downloadRequest.getServerId()) && !TextUtils.isEmpty(downloadRequest.getReadCardCtrlVersion())
                && !TextUtils.isEmpty(downloadRequest.getCapturePhotoCtrlVersion()) && !TextUtils.isEmpty(downloadRequest.getAuthMode())
                && downloadRequest.getIdVerifyData() != null &&( downloadRequest.getPhotoData() != null || downloadRequest.getPinData() != null);
    }

    /**
     * Takes no arguments; the service's reply is parsed into a DeleteResult, and local failures
     * yield code 1001 with "delete failed".
     */
    public DeleteResult delete() {
        Log.i(TAG, "exec delete");
        DeleteResult deleteError = new DeleteResult();

        try {
            initService();
        } catch (Exception e) {
            Log.i(TAG, "delete initService exception: " + e.toString());
            deleteError.setResultCode(PARAMS_ERROR);
            deleteError.setResultDesc("delete failed");
            return deleteError;
        }

        try {
            Result serviceResult = this.mCtidService.delete();
            Gson deleteResultGson = new Gson();
            return deleteResultGson.fromJson(serviceResult.getContent(), DeleteResult.class);
        } catch (RemoteException e) {
            Log.i(TAG, "delete exception: " + e.toString());
            deleteError.setResultCode(PARAMS_ERROR);
            deleteError.setResultDesc("delete failed");
            return deleteError;
        }
    }

    /**
     * Static, so it is shared by every instance: initService waits on it, and the callbacks notify
     * on it. A connection in one instance therefore wakes waiters of all instances, which is why
     * the wait loop rechecks its own field.
     */
    static Object lock = new Object();

    // Binds to the wallet service if needed and blocks until it is connected. The connection is
    // delivered on the main thread, so a main-thread caller that would have to wait throws
    // instead.
    private void initService() {
        synchronized(lock) {
            // bindService is requested only while no proxy is held; a true return means a
            // connection will be delivered later, not that it has already arrived.
            if (this.mCtidService == null) {
                Intent serviceIntent = new Intent(ACTION);
                serviceIntent.setPackage(WALLET_PACKAGE_NAME);
                // A false return means the intent matched no service this app may bind, so the
                // call fails before any waiting.
                if (!this.mContext.bindService(serviceIntent, this.mCtidServiceConnection, Context.BIND_AUTO_CREATE)) {
                    throw new IllegalStateException("wallet service not found");
                }
            }

            // A loop rather than a single wait, because waits can end spuriously and notifyAll may
            // have been sent for another instance.
            while (this.mCtidService == null) {
                // A main-thread call succeeds only when a connection from an earlier call is
                // already in place.
                if (Looper.myLooper() == Looper.getMainLooper()) {
                    throw new IllegalStateException("wallet service not connected");
                }
                try {
                    // wait releases lock, so onServiceConnected can take it, set the field and
                    // notify.
                    lock.wait();
                } catch (InterruptedException e) {
                    // An interrupt is logged and the loop waits again until the proxy is set.
                    Log.e(TAG, "initService exception: " + e.toString());
                }
            }
        }
    }

    /**
     * Both callbacks change mCtidService under the same lock that initService uses.
     */
    private ServiceConnection mCtidServiceConnection = new ServiceConnection() {
        // Clearing the field makes the next initService wait again. The binding itself stays
        // active, so the system calls onServiceConnected again once the service is back.
        public void onServiceDisconnected(ComponentName name) {
            Log.e(TAG, "onServiceDisconnected");
            synchronized(WalletCtidAPI.lock) {
                WalletCtidAPI.this.mCtidService = null;
            }
        }

        public void onServiceConnected(ComponentName name, IBinder binder) {
            Log.e(TAG, "onServiceConnected");
            synchronized(WalletCtidAPI.lock) {
                // asInterface turns the raw binder into an ICtidService proxy, or into a local
                // object if the service runs in the same process.
                WalletCtidAPI.this.mCtidService = com.huawei.wallet.idcard.service.ICtidService.Stub.asInterface(binder);
                // notifyAll rather than notify, because several threads, possibly from different
                // instances, may be waiting on the shared lock.
                WalletCtidAPI.lock.notifyAll();
            }
        }
    };
}
