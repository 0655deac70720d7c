package com.cynefen.news.account;

import static com.cynefen.news.account.Users.call;
import static com.cynefen.news.account.Users.session;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.ContentValues;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v7.widget.RecyclerView;
import android.util.Base64;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.cynefen.news.Host;
import com.cynefen.news.ui.MainActivity;
import com.cynefen.shortvideo.ui.OtherInfoActivity;
import com.veldatia.fala.R;
import com.veldatia.fala.activity.CountryListActivity;
import com.veldatia.fala.activity.ModifyUserNameActivity;
import com.veldatia.fala.activity.MyFansActivity;
import com.veldatia.fala.activity.SetAutoBackActivity;
import com.veldatia.fala.activity.SignActivity;
import com.veldatia.fala.activity.UserInfoEditActivity;

import org.junit.After;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Arrays;
import java.util.Calendar;

import com.yalantis.ucrop.UCrop;
import com.yalantis.ucrop.UCropActivity;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;


/** J17 editing one's profile: name, bio, gender, birthday, country and the avatar. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {
    private final Host host = new Host();

    @BeforeClass
    public static void startServer() {
        Host.server();
    }

    @After
    public void close() {
        host.close();
    }

    private UserInfoEditActivity openEditor(MainActivity main) {
        main.findViewById(com.cynefen.news.R.id.llMine).performClick();
        host.run(300);
        main.findViewById(R.id.more_ico).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.editor_tv).performClick();
        return host.waitForActivity(UserInfoEditActivity.class, 5000);
    }

    private static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void editedNameBioGenderBirthdayAndCountryShowOnMe() {
        MainActivity main = Users.signInWithGoogle(host, "nadia@example.com");
        UserInfoEditActivity edit = openEditor(main);

        edit.findViewById(R.id.user_name_rly).performClick();
        ModifyUserNameActivity name = host.waitForActivity(ModifyUserNameActivity.class, 5000);
        ((EditText) name.findViewById(R.id.user_name_edt)).setText(" Nadia K");
        name.findViewById(R.id.save_tv).performClick();
        host.waitForActivity(UserInfoEditActivity.class, 5000);
        assertTrue(host.waitFor(() -> "Nadia K".equals(text(edit, R.id.user_name_tv)), 5000));

        edit.findViewById(R.id.sign_rly).performClick();
        SignActivity sign = host.waitForActivity(SignActivity.class, 5000);
        ((EditText) sign.findViewById(R.id.edit_content)).setText("Bread and long walks");
        assertEquals("20 / 60", text(sign, R.id.edit_contentLen));
        sign.findViewById(R.id.save_tv).performClick();
        host.waitForActivity(UserInfoEditActivity.class, 5000);
        assertTrue(host.waitFor(() -> "Bread and long walks".equals(text(edit, R.id.sign_tv)), 5000));

        edit.findViewById(R.id.sex_rly).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.female_tv).performClick();
        assertTrue(host.waitFor(() -> "2".equals(session().getUserInfo().getGender()), 5000));
        assertEquals("Female", text(edit, R.id.sex_tv));

        edit.findViewById(R.id.birthday_rly).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(1996, Calendar.MARCH, 14);
        picker.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        assertTrue(host.waitFor(() -> "1996-03-14".equals(session().getUserInfo().getBirth()), 5000));
        assertEquals("1996-03-14", text(edit, R.id.user_birthday_tv));

        edit.findViewById(R.id.country_rly).performClick();
        CountryListActivity countries = host.waitForActivity(CountryListActivity.class, 5000);
        RecyclerView list = countries.findViewById(R.id.country_list_view);
        host.waitFor(() -> list.getChildCount() > 1, 2000);
        list.getChildAt(1).findViewById(R.id.country_rly).performClick();
        host.waitForActivity(UserInfoEditActivity.class, 5000);
        assertTrue(host.waitFor(() -> "KW".equals(session().getUserInfo().getCountryCode()), 5000));
        assertEquals("الكويت", text(edit, R.id.country_tv));

        edit.findViewById(R.id.back_ico).performClick();
        host.waitForActivity(MainActivity.class, 5000);
        host.run(500);
        assertEquals("Nadia K", text(main, R.id.user_name_tv));
        assertEquals("Bread and long walks", text(main, R.id.sign_tv));
        assertEquals("الكويت", text(main, R.id.country_tv));
        assertEquals(String.valueOf(Calendar.getInstance().get(Calendar.YEAR) - 1996), text(main, R.id.age_tv));
        assertEquals(View.VISIBLE, main.findViewById(R.id.sex_ico).getVisibility());

        Users.Reply me = call("GET", "user", session().getToken(), null);
        assertEquals("Nadia K", me.get("nickname"));
        assertEquals("Bread and long walks", me.get("description"));
        assertEquals("2", me.get("gender"));
        assertEquals("1996-03-14", me.get("birthday"));
        assertEquals("KW", me.get("country_code"));
    }

    @Test
    public void aBlankNameCannotBeSavedAndARefusedNameKeepsTheOldOne() {
        MainActivity main = Users.signInWithGoogle(host, "omid@example.com");
        String before = session().getUserInfo().getNickname();
        UserInfoEditActivity edit = openEditor(main);
        edit.findViewById(R.id.user_name_rly).performClick();
        ModifyUserNameActivity name = host.waitForActivity(ModifyUserNameActivity.class, 5000);
        EditText field = name.findViewById(R.id.user_name_edt);
        assertEquals(before, field.getText().toString());
        name.findViewById(R.id.clear_ico).performClick();
        assertFalse(name.findViewById(R.id.save_tv).isEnabled());
        field.setText("   ");
        assertFalse(name.findViewById(R.id.save_tv).isEnabled());

        name.findViewById(R.id.back_ico).performClick();
        host.waitForActivity(UserInfoEditActivity.class, 5000);
        assertEquals(before, text(edit, R.id.user_name_tv));
        assertEquals(before, call("GET", "user", session().getToken(), null).get("nickname"));
    }

    @Test
    public void aPickedAndCroppedPhotoIsUploadedAndBecomesTheAvatar() throws Exception {
        MainActivity main = Users.signInWithGoogle(host, "layla@example.com");
        Users.galleryPhoto("beach.png", Color.BLUE);
        UserInfoEditActivity edit = openEditor(main);
        edit.findViewById(R.id.user_head_rly).performClick();
        MultiImageSelectorActivity picker = host.waitForActivity(MultiImageSelectorActivity.class, 5000);
        GridView grid = Users.pickerGrid(picker);
        assertTrue(host.waitFor(() -> grid.getAdapter().getCount() == 2, 5000));
        grid.performItemClick(null, 1, 1);
        host.waitForActivity(UserInfoEditActivity.class, 5000);
        host.answer(edit, shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        // uCrop's screen opens on the photo; its bitmap loading can't run on this JVM (JDK 17 without
        // --add-opens java.base/java.io), so the square it would crop and save is written here.
        UCropActivity crop = host.waitForActivity(UCropActivity.class, 5000);
        Uri output = crop.getIntent().getParcelableExtra(UCrop.EXTRA_OUTPUT_URI);
        try (OutputStream out = new FileOutputStream(output.getPath())) {
            Bitmap square = Bitmap.createBitmap(48, 48, Bitmap.Config.ARGB_8888);
            square.eraseColor(Color.BLUE);
            square.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        crop.setResult(Activity.RESULT_OK, new Intent().putExtra(UCrop.EXTRA_OUTPUT_URI, output));
        crop.finish();
        host.waitForActivity(UserInfoEditActivity.class, 5000);
        host.answer(edit, shadowOf(crop).getResultCode(), shadowOf(crop).getResultIntent());
        assertTrue("uploaded and saved", host.waitFor(() -> {
            host.runServices();
            return session().getUserInfo().getAvatar().contains("/image/avatar/");
        }, 15000));
        String avatar = session().getUserInfo().getAvatar();
        assertEquals(avatar, call("GET", "user", session().getToken(), null).get("avatar"));
        HttpURLConnection media = (HttpURLConnection) new URL(avatar).openConnection();
        assertEquals(200, media.getResponseCode());
        assertEquals(new File(output.getPath()).length(), media.getContentLengthLong());

        edit.findViewById(R.id.back_ico).performClick();
        host.waitForActivity(MainActivity.class, 5000);
        assertTrue(host.waitFor(() -> ((ImageView) main.findViewById(R.id.user_head_ico)).getDrawable() instanceof BitmapDrawable, 10000));
    }
}
