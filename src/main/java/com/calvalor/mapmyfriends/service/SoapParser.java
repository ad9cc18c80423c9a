/*
 * Turns SOAP responses from the web service into app objects. retrieveUserFromSoap copies a login
 * response's fields into the object returned by CurrentUser.getInstance(), while
 * retrieveFBFriendsFromSoap builds a fresh FBFriend for each child element of a list response.
 * Both read properties by exact name and set a field only when that property is present, and most
 * fields replace a null value with a default. Every value read is also written to the debug log
 * through Log. The callers in WebserviceCall cast the raw response to SoapObject before calling
 * either method and catch the ClassCastException when it is something else.
 */
package com.calvalor.mapmyfriends.service;

import com.calvalor.mapmyfriends.models.CurrentUser;
import com.calvalor.mapmyfriends.models.FBFriend;

import java.util.ArrayList;
import java.util.List;

import org.ksoap2.serialization.SoapObject;

public class SoapParser {

    /**
     * Writes into the shared CurrentUser object instead of returning a new one, so any field whose
     * property is missing from the response keeps the value it had before this call. ID,
     * NotifyCredit and Balance go through Integer.parseInt: a null becomes 0, but text that is not
     * a whole number, such as "12.5", throws NumberFormatException, which is not caught here.
     * Fields set before the one that throws stay updated.
     */
    public static void retrieveUserFromSoap(SoapObject soap) {
        CurrentUser user = CurrentUser.getInstance();

        // The whole response is logged first, so the raw payload shows up in the debug log even if
        // a later parse throws.
        Log("SoapObject", soap.toString());

        if (soap.hasProperty("ID")) {
            Object id = soap.getProperty("ID");
            Log("ID", id);
            // A null ID is turned into "0" before parsing, so the user id becomes 0 rather than
            // staying as it was.
            user.setId(Integer.parseInt(id == null ? "0" : id.toString()));
        }

        if (soap.hasProperty("FBID")) {
            Object FBID = soap.getProperty("FBID");
            Log("FBID", FBID);
            // Text fields fall back to the empty string on null; every string property below
            // follows the same pattern.
            user.setFBID(FBID == null ? "" : FBID.toString());
        }

        if (soap.hasProperty("PicUrl")) {
            Object PicUrl = soap.getProperty("PicUrl");
            Log("PicUrl", PicUrl);
            user.setPicUrl(PicUrl == null ? "" : PicUrl.toString());
        }

        if (soap.hasProperty("CoverPicUrl")) {
            Object CoverPicUrl = soap.getProperty("CoverPicUrl");
            Log("CoverPicUrl", CoverPicUrl);
            user.setCoverPicUrl(CoverPicUrl == null ? "" : CoverPicUrl.toString());
        }

        if (soap.hasProperty("ProfileUrl")) {
            Object ProfileUrl = soap.getProperty("ProfileUrl");
            Log("ProfileUrl", ProfileUrl);
            user.setProfileUrl(ProfileUrl == null ? "" : ProfileUrl.toString());
        }

        if (soap.hasProperty("Name")) {
            Object Name = soap.getProperty("Name");
            Log("Name", Name);
            user.setName(Name == null ? "" : Name.toString());
        }

        if (soap.hasProperty("FirstName")) {
            Object FirstName = soap.getProperty("FirstName");
            Log("FirstName", FirstName);
            user.setFirstName(FirstName == null ? "" : FirstName.toString());
        }

        if (soap.hasProperty("LastName")) {
            Object LastName = soap.getProperty("LastName");
            Log("LastName", LastName);
            user.setLastName(LastName == null ? "" : LastName.toString());
        }

        if (soap.hasProperty("Gender")) {
            Object Gender = soap.getProperty("Gender");
            Log("Gender", Gender);
            user.setGender(Gender == null ? "" : Gender.toString());
        }

        if (soap.hasProperty("Email")) {
            Object Email = soap.getProperty("Email");
            Log("Email", Email);
            user.setEmail(Email == null ? "" : Email.toString());
        }

        if (soap.hasProperty("Longitude")) {
            Object Longitude = soap.getProperty("Longitude");
            Log("Longitude", Longitude);
            // Coordinates are kept as strings, with "" for null, while the friend parser below
            // uses "0" for a null coordinate.
            user.setLongitude(Longitude == null ? "" : Longitude.toString());
        }

        if (soap.hasProperty("Latitude")) {
            Object Latitude = soap.getProperty("Latitude");
            Log("Latitude", Latitude);
            user.setLatitude(Latitude == null ? "" : Latitude.toString());
        }

        if (soap.hasProperty("City")) {
            Object City = soap.getProperty("City");
            Log("City", City);
            user.setCity(City == null ? "" : City.toString());
        }

        if (soap.hasProperty("State")) {
            Object State = soap.getProperty("State");
            Log("State", State);
            user.setState(State == null ? "" : State.toString());
        }

        if (soap.hasProperty("Country")) {
            Object Country = soap.getProperty("Country");
            Log("Country", Country);
            user.setCountry(Country == null ? "" : Country.toString());
        }

        if (soap.hasProperty("NotifyCredit")) {
            Object NotifyCredit = soap.getProperty("NotifyCredit");
            Log("NotifyCredit", NotifyCredit);
            // Stored through setNotify; a null goes straight to 0 without parsing.
            user.setNotify((NotifyCredit == null ? 0 : Integer.parseInt(NotifyCredit.toString())));
        }

        if (soap.hasProperty("Balance")) {
            Object Balance = soap.getProperty("Balance");
            Log("Balance", Balance);
            user.setBalance((Balance == null ? 0 : Integer.parseInt(Balance.toString())));
        }
    }

    /**
     * Treats each child of soap as one friend record, in order, so the list has getPropertyCount()
     * entries in the same order as the response; an element with no children gives an empty list.
     * A child that is not itself a SoapObject makes the cast throw ClassCastException, which
     * reaches the caller.
     */
    public static List<FBFriend> retrieveFBFriendsFromSoap(SoapObject soap){
        List<FBFriend> friends = new ArrayList<>();

        for(int i = 0; i < soap.getPropertyCount(); i++) {
            SoapObject pii = (SoapObject)soap.getProperty(i);

            // A new FBFriend for each row; a property missing from the row leaves that field at
            // whatever FBFriend's constructor sets.
            FBFriend friend = new FBFriend();

            if (pii.hasProperty("ID")) {
                Object id = pii.getProperty("ID");
                Log( "ID", id );
                friend.setId(id == null ? "" : id.toString());
            }

            if(pii.hasProperty("FBID")) {
                Object fbid = pii.getProperty("FBID");
                Log( "fbid", fbid );
                friend.setFBID(fbid == null ? "" : fbid.toString());
            }

            if (pii.hasProperty("Name")) {
                Object name = pii.getProperty("Name");
                Log( "name", name );
                friend.setName(name == null ? "" : name.toString());
            }

            if (pii.hasProperty("Latitude")) {
                Object lat = pii.getProperty("Latitude");
                Log( "lat", lat );
                // A null coordinate becomes the text "0" rather than "", unlike most string fields
                // here.
                friend.setLatitude(lat == null ? "0" : lat.toString());
            }

            if (pii.hasProperty("Longitude")) {
                Object lng = pii.getProperty("Longitude");
                Log( "lng", lng );
                friend.setLongitude(lng == null ? "0" : lng.toString());
            }

            if (pii.hasProperty("PicUrl")) {
                Object ImageURL = pii.getProperty("PicUrl");
                Log( "ImageURL", ImageURL );
                friend.setImageURL(ImageURL == null ? "" : ImageURL.toString());
            }

            if (pii.hasProperty("PicBigUrl")) {
                Object PicBigUrl = pii.getProperty("PicBigUrl");
                Log( "PicBigUrl", PicBigUrl );
                friend.setBigImageURL(PicBigUrl == null ? "" : PicBigUrl.toString());
            }

            if (pii.hasProperty("PicSquareUrl")) {
                Object PicSquareUrl = pii.getProperty("PicSquareUrl");
                Log( "PicSquareUrl", PicSquareUrl );
                friend.setSquareImageURL(PicSquareUrl == null ? "" : PicSquareUrl.toString());
            }

            if (pii.hasProperty("ProfileUrl")) {
                Object ProfileURL = pii.getProperty("ProfileUrl");
                Log( "ProfileURL", ProfileURL );
                friend.setProfileURL(ProfileURL == null ? "" : ProfileURL.toString());
            }

            if (pii.hasProperty("Email")) {
                Object email = pii.getProperty("Email");
                Log( "email", email );
                friend.setEmail(email == null ? "" : email.toString());
            }

            if (pii.hasProperty("PhoneNumber")) {
                Object PhoneNumber = pii.getProperty("PhoneNumber");
                Log( "PhoneNumber", PhoneNumber );
                friend.setPhoneNumber(PhoneNumber == null ? "" : PhoneNumber.toString());
            }

            if (pii.hasProperty("ShowOnMap")) {
                Object ShowOnMap = pii.getProperty("ShowOnMap");
                Log( "ShowOnMap", ShowOnMap );
                // The test is a case-sensitive substring match on the text: "true" gives true,
                // while "True" and "false" both give false.
                friend.setShowOnMap(ShowOnMap.toString().contains("true"));
            }

            if (pii.hasProperty("City")) {
                Object city = pii.getProperty("City");
                Log( "city", city );
                // ksoap2 renders an element with no content as text containing anyType, such as
                // anyType{}, so that value is treated like null and stored as "Not shared"; any
                // other text is kept as it is.
                friend.setCity(city == null || city.toString().contains("anyType")
                        ? "Not shared"
                        : city.toString());
            }

            if (pii.hasProperty("State")) {
                Object state = pii.getProperty("State");
                Log( "state", state );
                friend.setState(state == null ? "" : state.toString());
            }

            if (pii.hasProperty("Country")) {
                Object country = pii.getProperty("Country");
                Log( "country", country );
                // Uses the same anyType check as City, but an empty country becomes the empty
                // string instead of "Not shared".
                friend.setCountry(country == null || country.toString().contains("anyType")
                        ? ""
                        : country.toString());
            }

            if (pii.hasProperty("UpdatedOn")) {
                Object UpdatedOn = pii.getProperty("UpdatedOn");
                Log( "UpdatedOn", UpdatedOn );
                // Kept as the raw response text; no date parsing happens here.
                friend.setUpdatedTime( UpdatedOn == null ? "" : UpdatedOn.toString() );
            }

            if (pii.hasProperty("IsHome")) {
                Object IsHome = pii.getProperty("IsHome");
                Log( "IsHome", IsHome );
                // Boolean.parseBoolean ignores case, so "true" and "True" both give 1, and
                // anything else, null included, gives 0. This flag is stored as an int, while
                // ShowOnMap and IsAppUser are stored as booleans.
                friend.setIsHome( IsHome == null ? 0 : ( Boolean.parseBoolean( IsHome.toString( ) ) ? 1 : 0 ) );
            }

            if (pii.hasProperty("Gender")) {
                Object gender = pii.getProperty("Gender");
                Log( "gender", gender );
                friend.setGender(gender == null ? "" : gender.toString());
            }

            if (pii.hasProperty("IsAppUser")) {
                Object IsAppUser = pii.getProperty("IsAppUser");
                Log("IsAppUser", IsAppUser);
                // Uses the same case-sensitive substring test as ShowOnMap.
                friend.setIsAppUser(IsAppUser.toString().contains("true"));
            }

            friends.add(friend);
        }

        return friends;
    }

    /**
     * Writes "description: value" at debug level under the tag SoapParser and prints nothing after
     * the colon for a null value; a null description prints as "null" through string
     * concatenation.
     */
    public static void Log(String description, Object object) {
        android.util.Log.d("SoapParser", ("" + description + ": " + (object == null ? "" : object.toString())));
    }
}
