/*
 * Robolectric tests of SoapParser that build ksoap2 SoapObject trees by hand. They check the
 * FBFriend list and the CurrentUser singleton that the parser fills. A property given as an empty
 * nested SoapObject (UNSET) in place of text reads as "Not shared" for City and as "" for Country.
 * The user test shows that fields the answer lacks keep their earlier values. Because CurrentUser
 * is a singleton, values written here persist into later tests in the same process.
 */
package com.calvalor.mapmyfriends.service;

import com.calvalor.mapmyfriends.models.CurrentUser;
import com.calvalor.mapmyfriends.models.FBFriend;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.ksoap2.serialization.SoapObject;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

@RunWith(RobolectricTestRunner.class)
public class SoapParserTest {

    /**
     * An empty anyType object, used in place of a text value for a field that has no text.
     */
    private static final SoapObject UNSET = new SoapObject("", "anyType");

    @Test
    public void friendsReadShownAppUserAndUnsharedPlaces() {
        SoapObject shown = new SoapObject("", "anyType").addProperty("ID", "2").addProperty("FBID", "100002")
                .addProperty("Name", "Bob").addProperty("ShowOnMap", "true").addProperty("City", UNSET)
                .addProperty("Country", UNSET).addProperty("IsAppUser", "true").addProperty("Latitude", "48.86");
        SoapObject hidden = new SoapObject("", "anyType").addProperty("ID", "5").addProperty("ShowOnMap", "false")
                .addProperty("City", "Paris").addProperty("Country", "France").addProperty("IsAppUser", "false");
        // Two properties both named FBFriend become two friends, in the order they were added.
        List<FBFriend> friends = SoapParser.retrieveFBFriendsFromSoap(
                new SoapObject("", "anyType").addProperty("FBFriend", shown).addProperty("FBFriend", hidden));

        assertEquals(2, friends.size());
        assertTrue(friends.get(0).isShowOnMap());
        assertTrue(friends.get(0).isAppUser());
        assertEquals("Not shared", friends.get(0).getCity());
        assertEquals("", friends.get(0).getCountry());
        assertEquals("48.86", friends.get(0).getLatitude());
        assertFalse(friends.get(1).isShowOnMap());
        assertFalse(friends.get(1).isAppUser());
        assertEquals("Paris", friends.get(1).getCity());
        assertEquals("France", friends.get(1).getCountry());
    }

    @Test
    public void theUserReadsNumbersAndKeepsWhatTheAnswerLacks() {
        // The name is set first so the test can show that a field missing from the answer, here
        // Name, is left alone.
        CurrentUser.getInstance().setName("Before");
        SoapParser.retrieveUserFromSoap(new SoapObject("", "anyType").addProperty("ID", "1").addProperty("FBID", "100001")
                .addProperty("NotifyCredit", "3").addProperty("Balance", "40").addProperty("Latitude", "48.8566"));

        assertEquals("100001", CurrentUser.getInstance().getFBID());
        // The text values "3" and "40" come back as the numbers 3 and 40, while Latitude stays a
        // string.
        assertEquals(3, CurrentUser.getInstance().getNotify());
        assertEquals(40, CurrentUser.getInstance().getBalance());
        assertEquals("48.8566", CurrentUser.getInstance().getLatitude());
        assertEquals("Before", CurrentUser.getInstance().getName());
    }
}
