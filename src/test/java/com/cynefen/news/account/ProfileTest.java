/*
 * Profile tests: editing the signed-in user's name, bio, gender, birthday and country; picking,
 * cropping and uploading an avatar; and the followers and following lists with paging and the
 * auto-reply. Each edit is checked three ways: in the app's stored user info, on the Me screen,
 * and in the server's user record. The lists test makes its data through direct API calls before
 * it opens any screen, then reads lists both of the user's own profile and of another user.
 */
package com.cynefen.news.account;

import static org.junit.Assert.*;

import android.app.*;
import android.graphics.*;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.widget.*;

import com.cynefen.news.R;
import com.cynefen.news.ui.MainActivity;
import com.cynefen.shortvideo.ui.OtherInfoActivity;
import com.veldatia.fala.activity.*;
import com.yalantis.ucrop.*;

import org.junit.Test;
import org.robolectric.annotation.GraphicsMode;

import java.net.URL;
import java.util.*;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/** J17 editing one's profile, J26 fans and following lists with paging and the auto-reply. */
public class ProfileTest extends AppCase {

    @Test
    public void editedNameBioGenderBirthdayAndCountryShowOnMe() {
        MainActivity main = signInWithGoogle("nadia@example.com");
        UserInfoEditActivity edit = fromMe(main, R.id.editor_tv, UserInfoEditActivity.class);
        ModifyUserNameActivity name = open(edit, R.id.user_name_rly, ModifyUserNameActivity.class);
        // A name of only spaces must leave Save disabled.
        type(name, R.id.user_name_edt, "   ");
        assertFalse("blank", name.findViewById(R.id.save_tv).isEnabled());
        // The leading space must be trimmed: both Me and the server expect "Nadia K".
        type(name, R.id.user_name_edt, " Nadia K");
        click(name, R.id.save_tv);
        front(UserInfoEditActivity.class);
        SignActivity sign = open(edit, R.id.sign_rly, SignActivity.class);
        type(sign, R.id.edit_content, "Bread and long walks");
        // "Bread and long walks" has 20 characters, against a limit of 60.
        assertEquals("20 / 60", text(sign, R.id.edit_contentLen));
        click(sign, R.id.save_tv);
        front(UserInfoEditActivity.class);
        click(edit, R.id.sex_rly);
        // Choosing female stores gender "2" in the user info, and the server gets the same value.
        tap(R.id.female_tv);
        eventually(() -> "2".equals(user().getGender()));
        click(edit, R.id.birthday_rly);
        DatePickerDialog picker = (DatePickerDialog) dialog();
        // Calendar months start at 0; Calendar.MARCH is stored as month 03, giving 1996-03-14.
        picker.updateDate(1996, Calendar.MARCH, 14);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        eventually(() -> "1996-03-14".equals(user().getBirth()));
        RecyclerView countries = open(edit, R.id.country_rly, CountryListActivity.class).findViewById(R.id.country_list_view);
        // Waits for more than one row because the second row (index 1) is chosen; the test expects
        // it to set country code KW.
        host.waitFor(() -> countries.getChildCount() > 1, 2000);
        countries.getChildAt(1).findViewById(R.id.country_rly).performClick();
        front(UserInfoEditActivity.class);
        eventually(() -> "KW".equals(user().getCountryCode()));
        assertEquals("Female", text(edit, R.id.sex_tv));

        click(edit, R.id.back_ico);
        front(MainActivity.class);
        // host.run lets Me show the reloaded profile before its texts are read.
        host.run(500);
        // The age shown is taken as a difference of years only, the current year minus 1996,
        // whatever the month and day.
        String age = String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1996);
        assertEquals(Arrays.asList("Nadia K", age, "الكويت", "Bread and long walks"), Arrays.asList(text(main, R.id.user_name_tv),
                text(main, R.id.age_tv), text(main, R.id.country_tv), text(main, R.id.sign_tv)));
        Reply me = me();
        assertEquals(Arrays.asList("Nadia K", "Bread and long walks", "2", "1996-03-14", "KW"), Arrays.asList(me.get("nickname"),
                me.get("description"), me.get("gender"), me.get("birthday"), me.get("country_code")));
    }

    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void aPickedAndCroppedPhotoIsUploadedAndBecomesTheAvatar() throws Exception {
        MainActivity main = signInWithGoogle("layla@example.com");
        galleryPhoto("beach.png", Color.BLUE);
        UserInfoEditActivity edit = fromMe(main, R.id.editor_tv, UserInfoEditActivity.class);
        MultiImageSelectorActivity picker = open(edit, R.id.user_head_rly, MultiImageSelectorActivity.class);
        GridView grid = pickerGrid(picker);
        // Two cells: the camera cell at position 0 and the one gallery photo at position 1.
        eventually(() -> grid.getAdapter().getCount() == 2);
        grid.performItemClick(null, 1, 1);

        // uCrop's screen decodes the photo (native graphics), and its crop button saves the square.
        UCropActivity crop = front(UCropActivity.class);
        // The crop's output file, kept to compare its size with what the server serves.
        Uri output = crop.getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        eventually("loaded", () -> crop.findViewById(com.yalantis.ucrop.R.id.menu_crop) != null
                && crop.findViewById(com.yalantis.ucrop.R.id.menu_crop).isShown());
        crop.findViewById(com.yalantis.ucrop.R.id.menu_crop).performClick();
        front(UserInfoEditActivity.class);

        eventually("uploaded and saved", () -> {
            // Background services are run on each poll, since the upload is expected to happen in
            // one.
            host.runServices();
            return user().getAvatar().contains("/image/avatar/");
        });
        String avatar = user().getAvatar();
        assertEquals(avatar, me().get("avatar"));
        // The uploaded avatar must have exactly the cropped file's length in bytes.
        assertEquals(new java.io.File(output.getPath()).length(), new URL(avatar).openConnection().getContentLengthLong());
        click(edit, R.id.back_ico);
        front(MainActivity.class);
        ImageView head = main.findViewById(R.id.user_head_ico);
        // The Me header must end up showing a decoded bitmap for the new avatar.
        eventually(() -> head.getDrawable() instanceof BitmapDrawable);
    }

    @Test
    public void fansAndFollowingListsPageAndTheAutoReplyIsSaved() {
        signInWithGoogle("sami@example.com");
        String me = session().getUserId();
        for (int i = 0; i < 21; i++) {
            // Each fan signs in through the open-platform endpoint with an open_id holding i and
            // this user's id, so every run makes 21 distinct fans; 21 is one more than a page of
            // 20.
            String token = call("POST", "user/signin/openplat", null, "open_platform_id=1&open_id=fan" + i + "-" + me).get("token");
            call("PUT", "relationship/follow/" + me, token, null);
        }
        // The test user follows users 1 and 2, which fills its following list.
        call("PUT", "relationship/follow/1", session().getToken(), null);
        call("PUT", "relationship/follow/2", session().getToken(), null);

        openProfile(me);
        // The own profile's followers list is the only list with an auto-reply entry.
        MyFansActivity fans = open(front(OtherInfoActivity.class), R.id.fans_ly, MyFansActivity.class);
        assertEquals(Arrays.asList("My followers", "Auto reply"), host.texts().subList(0, 2));
        RecyclerView rows = fans.findViewById(R.id.rvFans);
        eventually("a page of 20", () -> rows.getAdapter().getItemCount() == 20);
        // After fans.a is called with the srFans view, the count must reach 22: all 21 fans plus
        // one end row.
        fans.a(fans.findViewById(R.id.srFans));
        eventually("21 and the end row", () -> rows.getAdapter().getItemCount() == 22);

        SetAutoBackActivity reply = open(fans, R.id.ll_auto_back, SetAutoBackActivity.class);
        host.run(500);
        // An empty reply is refused with a toast, and the screen stays open.
        type(reply, R.id.et_auto_back, "");
        click(reply, R.id.tv_done);
        assertEquals("Content cannot be empty", toast());
        type(reply, R.id.et_auto_back, "Thanks for following!");
        click(reply, R.id.tv_done);
        front(MyFansActivity.class);
        // The saved reply is read back from the server under user/message with follow=1.
        assertEquals("Thanks for following!", call("GET", "user/message?follow=1", session().getToken(), null).get("message"));

        click(fans, R.id.ibBack);
        lists(R.id.focus_ly, "I follow", "Amal", "Omar");
        openProfile("1");
        // In user 1's followers, the test user shows as "User" followed by its id.
        lists(R.id.fans_ly, "Their followers", "Omar", "Yusuf", "User" + me);
        lists(R.id.focus_ly, "They follow", "Omar", "Lina");
    }

    /** The profile in front opens a list, which shows the texts and no auto-reply, and is left. */
    private void lists(int entry, String... texts) {
        open(front(OtherInfoActivity.class), entry, MyFansActivity.class);
        eventually(() -> host.texts().containsAll(Arrays.asList(texts)));
        assertFalse(host.texts().contains("Auto reply"));
        click(host.activity(), R.id.ibBack);
    }
}
