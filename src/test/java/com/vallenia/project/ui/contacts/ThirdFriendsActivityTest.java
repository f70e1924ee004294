package com.vallenia.project.ui.contacts;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.vallenia.project.R;
import com.vallenia.project.StartApp;
import com.vallenia.project.StubServerRule;
import com.vallenia.project.ui.settings.AccountBoundActivity;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

import java.util.List;

import stubserver.StubServer;

/** Nothing in the app starts the friends screen: it stays declared and opens as the manifest allows. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h640dp-xhdpi")
public class ThirdFriendsActivityTest {

    private static final String OK = "{\"errorCode\":\"0\",\"errorMsg\":\"\",\"data\":";

    @Rule
    public StubServerRule server = new StubServerRule();

    private ThirdFriendsActivity openFriends() {
        server.signIn("42", "小明");
        ThirdFriendsActivity friends = Robolectric.buildActivity(ThirdFriendsActivity.class).setup().get();
        StubServerRule.settle(2000);
        return friends;
    }

    private void showTab(Activity activity, int position) {
        ((ViewPager) activity.findViewById(R.id.vp)).setCurrentItem(position);
        StubServerRule.settle(1500);
    }

    private static List<String> texts(Activity activity) {
        return StartApp.visibleTexts(activity.getWindow().getDecorView());
    }

    private StubServer.Request request(String route) {
        for (StubServer.Request request : server.server.getRequests()) {
            if (request.route().equals(route)) {
                return request;
            }
        }
        throw new AssertionError("no request " + route + " in " + server.server.getRequests());
    }

    @Test
    public void peersTabShowsRecommendedFriends() {
        server.server.respond("AndroidApi/friends.php?m=recommend", OK + "[{\"userid\":\"5\",\"nickname\":\"同行甲\",\"groups\":[],\"list\":[]}]}");

        ThirdFriendsActivity friends = openFriends();

        request("AndroidApi/friends.php?m=recommend");
        assertTrue(texts(friends).toString(), texts(friends).contains("同行甲"));
    }

    @Test
    public void sameCityTabShowsFriendsOfTheCity() {
        server.server.respond("AndroidApi/friends.php?m=city", OK + "[{\"userid\":\"6\",\"nickname\":\"同城乙\",\"groups\":[],\"list\":[]}]}");

        ThirdFriendsActivity friends = openFriends();
        showTab(friends, 1);

        request("AndroidApi/friends.php?m=city");
        assertTrue(texts(friends).toString(), texts(friends).contains("同城乙"));
    }

    @Test
    public void qqTabShowsFriendsFromTheBoundAccount() {
        server.server.respond("AndroidApi/friends.php?m=tencent", OK + "[{\"userid\":\"8\",\"nickname\":\"扣友丙\",\"groups\":[],\"list\":[]}]}");

        ThirdFriendsActivity friends = openFriends();
        showTab(friends, 2);

        assertEquals("1", request("AndroidApi/friends.php?m=tencent").param("page"));
        assertTrue(texts(friends).toString(), texts(friends).contains("扣友丙"));
    }

    @Test
    public void unboundAccountShowsThePlaceholderThatOpensBinding() {
        server.server.respond("AndroidApi/friends.php?m=sina", "{\"errorCode\":\"3\",\"errorMsg\":\"未绑定\",\"data\":\"\"}");

        ThirdFriendsActivity friends = openFriends();
        showTab(friends, 3);

        View image = null;
        for (android.support.v4.app.Fragment fragment : friends.getSupportFragmentManager().getFragments()) {
            if (fragment instanceof FragmentThird && fragment.getView() != null
                    && fragment.getView().findViewById(R.id.fl_have_not_bound).getVisibility() == View.VISIBLE) {
                image = fragment.getView().findViewById(R.id.iv);
            }
        }
        assertTrue(image != null);
        image.performClick();
        assertEquals(AccountBoundActivity.class.getName(),
                shadowOf(friends).getNextStartedActivity().getComponent().getClassName());
    }
}
