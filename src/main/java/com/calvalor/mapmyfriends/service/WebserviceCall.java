/*
 * Calls operations of a SOAP 1.1 web service through ksoap2. Each WebserviceCall instance is one
 * request: the constructor fixes the operation name, envelope and HTTP transport, addProperty
 * appends parameters, and callMethod sends the request and returns the raw response. The static
 * helpers each build a fresh instance and add credentials taken from VFacebook and CurrentUser.
 * They run it on a new Thread, in an AsyncTask, or, for getAllFriendsForMap, on the caller's
 * thread. Friend and user responses go to SoapParser. callMethod catches IO and XML errors, so
 * callers see them only as an unexpected response object.
 */
package com.calvalor.mapmyfriends.service;

import android.os.AsyncTask;
import android.text.TextUtils;

import com.calvalor.mapmyfriends.facebook.VFacebook;
import com.calvalor.mapmyfriends.models.CurrentUser;
import com.calvalor.mapmyfriends.models.FBFriend;

import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

import org.ksoap2.SoapEnvelope;
import org.ksoap2.serialization.SoapObject;
import org.ksoap2.serialization.SoapSerializationEnvelope;
import org.ksoap2.transport.HttpTransportSE;
import org.xmlpull.v1.XmlPullParserException;

public class WebserviceCall {

    public static final String TAG = "WebserviceCall";

    /**
     * Service operation names. Each one becomes the request element's name and, after NAMESPACE,
     * the SOAPAction, so it must match the service's operation name exactly, including case, as in
     * Registerdevice.
     */
    private static final String LOGIN_USER = "LoginUser";
    private static final String GET_ALL_FRIENDS_FOR_MAP = "GetAllFriendsForMap";
    private static final String GET_FRIENDS_FOR_LIST = "GetFriendsForList";
    private static final String SEND_MESSAGE = "SendMessage";
    private static final String SAVE_SETTINGS = "SaveSettings";
    private static final String REGISTER_DEVICE = "Registerdevice";
    private static final String HIDE_FRIENDS = "HideFriends";
    private static final String GET_CHAT_HISTORY = "GetChatHistory";
    private static final String UPDATE_NOTIFY_FRIENDS = "UpdateNotifyFriends";
    private static final String UPDATE_MY_LOCATION = "UpdateMyLocation";
    private static final String UPDATE_CREDIT_AND_BALANCE = "UpdateCreditsAndBalance";
    private static final String UPDATE_COINS = "UpdateCoins";

    private final String NAMESPACE = "http://tempuri.org/";

    /**
     * Read from the system property mapmyfriends.service.url when it is set, otherwise the
     * built-in default. As a field initializer it is evaluated for each instance before the
     * constructor body runs, so it is already set when the transport is created.
     */
    private final String URL = System.getProperty("mapmyfriends.service.url", "https://api.example/service/AppService.asmx");
    /**
     * One transport, envelope and request per instance; calling callMethod again on the same
     * instance resends the same request with every property added so far.
     */
    private HttpTransportSE androidHttpTransport;
    private SoapSerializationEnvelope envelope;
    private SoapObject request = null;
    private SoapObject objMessages = null;

    private String methodName;
    private String soapAction;

    /**
     * Builds everything from methodName. With "SendMessage", the SOAPAction is NAMESPACE followed
     * by SendMessage, and the body element is SendMessage in NAMESPACE. dotNet = true makes ksoap2
     * encode the body the way .NET ASMX services expect, and the transport timeout is 100000 ms,
     * which is 100 seconds.
     */
    public WebserviceCall( String methodName ) {
        this.methodName = methodName;
        soapAction = NAMESPACE + this.methodName;

        request = new SoapObject( NAMESPACE, this.methodName );

        envelope = new SoapSerializationEnvelope( SoapEnvelope.VER11 );
        envelope.dotNet = true;
        envelope.setOutputSoapObject( request );

        androidHttpTransport = new HttpTransportSE( URL, 100000 );
    }

    /**
     * Parameters are sent in the order they are added, and they must all be added before
     * callMethod.
     */
    public void addProperty(String name, String value) {
        request.addProperty( name , value );
    }

    /**
     * Sends the request synchronously and blocks for up to the transport timeout. The method
     * argument is used only in log text; the operation called is the one given to the constructor.
     * What comes back depends on the path: the parsed response when haveResponse is true; a bare
     * new Object() when haveResponse is false or XML parsing fails; the exception message as a
     * String after an IOException. A caller that casts the result to SoapObject therefore gets
     * ClassCastException on either failure.
     */
    public Object callMethod(String method, boolean haveResponse) {
        Object response = new Object();

        try {

            androidHttpTransport.call( soapAction , envelope );

            if( haveResponse ) {
                response = envelope.getResponse();
                Log( "call " + method + " method -> response", response.toString() );
            }
            else
                Log( "call " + method + " method", "void" );
        }
        catch ( IOException e ) {
            e.printStackTrace();
            Log( "call " + method + " method IOException", e.getMessage() );
            // String.valueOf turns a null message into the text "null", so this path never returns
            // null.
            response = String.valueOf(e.getMessage());
        }
        catch ( XmlPullParserException e ) {
            e.printStackTrace();
            Log( "call " + method + " method XmlPullParserException", e.getMessage() );
        }

        return response;
    }

    /**
     * Sends the token, plus sent only when following is non-empty; TextUtils.isEmpty treats null
     * and "" alike, so both leave it out. The request runs in a UserLoginTask, and
     * callBack.success() fires only if the response was parsed into CurrentUser.
     */
    public static void loginUser(String token, String following, LoginCallBack callBack) {
        WebserviceCall webserviceCall = new WebserviceCall( LOGIN_USER );
        webserviceCall.addProperty( "token", token );
        if (!TextUtils.isEmpty(following))
            webserviceCall.addProperty( "sent", following );

        UserLoginTask userLoginTask = new UserLoginTask( webserviceCall, callBack );
        userLoginTask.execute();
    }

    /**
     * Runs the request on the calling thread and blocks until it finishes, so it has to be called
     * off Android's main thread. With saved true, the only extra parameter is followFBID, sent
     * when VFacebook's follow flag is on and followFBID is non-empty. With saved false, radius and
     * lv are sent instead, with lv as "true" or "false". Any response that is not a SoapObject,
     * such as a network error's message string, gives an empty list.
     */
    public static List<FBFriend> getAllFriendsForMap(String longitude, String latitude, Boolean saved, String followFBID, String radius, Boolean isRadVsRefresh) {
        WebserviceCall webserviceCall = new WebserviceCall( GET_ALL_FRIENDS_FOR_MAP );
        webserviceCall.addProperty( "token", VFacebook.getInstance().getToken() );
        webserviceCall.addProperty( "fbid", CurrentUser.getInstance().getFBID() );
        webserviceCall.addProperty( "longitude", longitude );
        webserviceCall.addProperty( "latitude", latitude );
        if (saved){
            if( VFacebook.getInstance().getFollowFriend() && !TextUtils.isEmpty( followFBID ) )
                webserviceCall.addProperty( "followFBID", followFBID );
        } else {
            webserviceCall.addProperty( "radius", radius );
            webserviceCall.addProperty( "lv", String.valueOf(isRadVsRefresh) );
        }


        List<FBFriend> friends;
        try {
            SoapObject soap = (SoapObject) webserviceCall.callMethod( GET_ALL_FRIENDS_FOR_MAP , true );
            friends = SoapParser.retrieveFBFriendsFromSoap(soap);
        } catch (ClassCastException e) {
            e.printStackTrace();
            friends = new ArrayList<>();
        }

        return friends;
    }

    /**
     * Called on the main thread from UserLoginTask.onPostExecute, and only after a successful
     * login; there is no failure callback.
     */
    public interface LoginCallBack {
        void success();
    }

    public interface WebserviceGetFriendsCallback {
        void onFriendsReceived(List<FBFriend> users);
    }

    /**
     * Gets Boolean.parseBoolean of the response text, so anything other than "true" in any case
     * means false.
     */
    public interface WebserviceGetBoolCallback {
        void onCallback(boolean result);
    }

    /**
     * Runs on a new background Thread and calls callback on that same thread, so a callback that
     * touches views has to switch to the main thread itself. faceBookOnly is sent as nonUsersOnly,
     * as "true" or "false". A response that is not a SoapObject still calls the callback, with an
     * empty list.
     */
    public static void getFriendsForList(final boolean faceBookOnly, final WebserviceGetFriendsCallback callback) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                WebserviceCall webserviceCall = new WebserviceCall( GET_FRIENDS_FOR_LIST );
                webserviceCall.addProperty( "token", VFacebook.getInstance().getToken() );
                webserviceCall.addProperty( "fbid", CurrentUser.getInstance().getFBID() );
                webserviceCall.addProperty( "nonUsersOnly", String.valueOf(faceBookOnly) );

                try {
                    SoapObject soap = (SoapObject) webserviceCall.callMethod( GET_FRIENDS_FOR_LIST , true );
                    List<FBFriend> friends = SoapParser.retrieveFBFriendsFromSoap(soap);
                    callback.onFriendsReceived(friends);
                } catch (ClassCastException e) {
                    callback.onFriendsReceived(new ArrayList<>());
                }
            }
        }).start();
    }

    /**
     * Runs on a new Thread and returns at once; the response is requested but only logged, so the
     * caller gets no result or error.
     */
    public static void sendMessage(final String message, final String tofbid) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                WebserviceCall webserviceCall = new WebserviceCall( SEND_MESSAGE );
                webserviceCall.addProperty( "token", VFacebook.getInstance().getToken() );
                webserviceCall.addProperty( "fbid", CurrentUser.getInstance().getFBID() );
                webserviceCall.addProperty( "tofbid", tofbid );
                webserviceCall.addProperty( "message", message );
                webserviceCall.callMethod( SEND_MESSAGE , true );
            }
        }).start();
    }

    /**
     * Also runs on its own Thread; with haveResponse false no response is read, and errors only
     * reach the log.
     */
    public static void saveSettings(final String settingId, final String value) {

        new Thread(new Runnable() {
            @Override
            public void run() {
                WebserviceCall webserviceCall = new WebserviceCall( SAVE_SETTINGS );
                webserviceCall.addProperty( "token", VFacebook.getInstance().getToken() );
                webserviceCall.addProperty( "fbid", CurrentUser.getInstance().getFBID() );
                webserviceCall.addProperty( "settingid", settingId );
                webserviceCall.addProperty( "value", value );
                webserviceCall.callMethod( SAVE_SETTINGS , false );
            }
        }).start();
    }

    /**
     * unregister is sent as the text "true" or "false"; nothing reports back to the caller.
     */
    public static void registerDevice(final String registrationID, final boolean unregister) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                WebserviceCall webserviceCall = new WebserviceCall( REGISTER_DEVICE );
                webserviceCall.addProperty( "token", VFacebook.getInstance().getToken() );
                webserviceCall.addProperty( "fbid", CurrentUser.getInstance().getFBID() );
                webserviceCall.addProperty( "deviceid", registrationID );
                webserviceCall.addProperty( "unregister", String.valueOf(unregister) );
                webserviceCall.callMethod( REGISTER_DEVICE , false );
            }
        }).start();
    }

    /**
     * ids is passed through as one string; nothing here splits or checks it.
     */
    public static void hideFriends(final String ids) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                WebserviceCall webserviceCall = new WebserviceCall( HIDE_FRIENDS );
                webserviceCall.addProperty( "token", VFacebook.getInstance().getToken() );
                webserviceCall.addProperty( "fbid", CurrentUser.getInstance().getFBID() );
                webserviceCall.addProperty( "ids", ids );
                webserviceCall.callMethod( HIDE_FRIENDS , false );
            }
        }).start();
    }

    public static void updateNotifyFriends(final String ids) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                WebserviceCall webserviceNotifyFriends = new WebserviceCall(UPDATE_NOTIFY_FRIENDS);
                webserviceNotifyFriends.addProperty("token", VFacebook.getInstance().getToken());
                webserviceNotifyFriends.addProperty("fbid", CurrentUser.getInstance().getFBID());
                webserviceNotifyFriends.addProperty("ids", ids);
                webserviceNotifyFriends.callMethod(UPDATE_NOTIFY_FRIENDS, false);
            }
        }).start();
    }

    /**
     * Coordinates are sent as the strings given, with no checks or formatting.
     */
    public static void updateMyLocation(final String longitude, final String latitude) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                WebserviceCall webserviceCall = new WebserviceCall(UPDATE_MY_LOCATION);
                webserviceCall.addProperty("token", VFacebook.getInstance().getToken());
                webserviceCall.addProperty("fbid", CurrentUser.getInstance().getFBID());
                webserviceCall.addProperty("longitude", longitude);
                webserviceCall.addProperty("latitude", latitude);
                webserviceCall.callMethod(UPDATE_MY_LOCATION, false);
            }
        }).start();
    }

    /**
     * Reports Boolean.parseBoolean of the response text. A result of "true" gives true, while a
     * network error's message, or the text of a bare Object such as java.lang.Object@1a2b3c after
     * an XML error, gives false. The callback runs on the background thread.
     */
    public static void updateCreditsAndBalance(final String credits,final WebserviceGetBoolCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                WebserviceCall webserviceCall = new WebserviceCall(UPDATE_CREDIT_AND_BALANCE);
                webserviceCall.addProperty("token", VFacebook.getInstance().getToken());
                webserviceCall.addProperty("fbid", CurrentUser.getInstance().getFBID());
                webserviceCall.addProperty("credits", credits);
                String response = webserviceCall.callMethod(UPDATE_CREDIT_AND_BALANCE, true).toString();
                boolean boolResponse = Boolean.parseBoolean(response);
                callback.onCallback(boolResponse);
            }
        }).start();
    }

    /**
     * Same flow as updateCreditsAndBalance, but the token, FBID and sku are sent under the
     * parameter names tn, tn1 and b1.
     */
    public static void updateCoins(final String sku,final WebserviceGetBoolCallback callback) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                WebserviceCall webserviceNotifyFriends = new WebserviceCall(UPDATE_COINS);
                webserviceNotifyFriends.addProperty("tn", VFacebook.getInstance().getToken());
                webserviceNotifyFriends.addProperty("tn1", CurrentUser.getInstance().getFBID());
                webserviceNotifyFriends.addProperty("b1", sku);
                String response = webserviceNotifyFriends.callMethod(UPDATE_COINS, true).toString();
                boolean boolResponse = Boolean.parseBoolean(response);
                callback.onCallback(boolResponse);
            }
        }).start();
    }

    /**
     * Same format as SoapParser.Log, but under the tag TAG.
     */
    public static void Log( String description, Object object ) {
        android.util.Log.d( TAG, ("" + description + ": " + ( object == null ? "" : object.toString() )) );
    }

    /**
     * Runs the login request in doInBackground, off the main thread, then reports in onPostExecute
     * on the main thread. loggedIn is written in the background step and read after it; AsyncTask
     * orders the two steps, so onPostExecute sees the final value.
     */
    private static class UserLoginTask extends AsyncTask<Void, Void, Void> {

        private LoginCallBack callBack;
        private WebserviceCall webserviceCall;
        private boolean loggedIn;

        public UserLoginTask(WebserviceCall webserviceCall, LoginCallBack callBack) {
            this.callBack = callBack;
            this.webserviceCall = webserviceCall;
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                SoapObject soap = (SoapObject) webserviceCall.callMethod( LOGIN_USER , true );
                SoapParser.retrieveUserFromSoap(soap);
                // Set only after retrieveUserFromSoap returns, so a failed cast leaves it false
                // and success() is not called. Only ClassCastException is caught here.
                loggedIn = true;
            } catch (ClassCastException e) {
                e.printStackTrace();
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            if (loggedIn)
                callBack.success();
        }
    }
}
