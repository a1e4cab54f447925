/*
 * Tests the QR code screen and the store message editor. saveAndShareQrCode runs with native
 * graphics so the code bitmap really draws. It opens StoreQRCodeDetailActivity for a store, waits
 * for the code image, saves it into DCIM and shares it, then opens the screen again in enterprise
 * mode. Shadows supply mounted external storage and one app that accepts JPEG sends, which the
 * save and share paths need. publishStoreMessage walks the editor from the empty-content toast,
 * through a successful publish checked on the server, to re-editing.
 */
package cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store;

import static cn.valsavel.zhihuishiyaojian.TestSupport.newUser;
import static cn.valsavel.zhihuishiyaojian.fuctions.my.subfunctions.store.StoreSupport.*;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.os.Environment;
import android.widget.ImageView;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONObject;

import java.io.File;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

import cn.valsavel.zhihuishiyaojian.R;
import cn.valsavel.zhihuishiyaojian.TestSupport;
import cn.valsavel.zhihuishiyaojian.fuctions.mingchu.mode.EnterpriseInfo;
import cn.valsavel.zhihuishiyaojian.fuctions.my.model.Eatery;

@RunWith(RobolectricTestRunner.class)
public class StoreQrAndMessageTest {

    /** The QR code screens: a store's code saved into the gallery folder and shared; an enterprise's generated. */
    @Test
    @GraphicsMode(GraphicsMode.Mode.NATIVE)
    public void saveAndShareQrCode() throws Exception {
        login("13800000002");
        // Round-trips the server's store detail through JSON into an Eatery, the object the screen
        // takes as extra e.
        Eatery e = JSON.parseObject(JSON.toJSONString(detail(1)), Eatery.class);
        StoreQRCodeDetailActivity a = start(StoreQRCodeDetailActivity.class, intent(StoreQRCodeDetailActivity.class, "e", e));
        assertEquals("我的二维码", a.titleTv.getText().toString());
        assertEquals("好味道东关店", text(a, R.id.name_tv));
        shown(a);
        // a device: mounted shared storage, with DCIM in it
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Points the public directory root at external storage, so DCIM resolves to a folder the
        // test can list.
        ShadowEnvironment.setExternalStoragePublicDirectory(Environment.getExternalStorageDirectory().toPath());
        File dcim = Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_DCIM);

        click(a, R.id.title_right_layout);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(0);
        toast("保存成功");
        // Item 0 of the menu saves the image, after which DCIM must hold exactly one file.
        assertEquals(1, dcim.listFiles().length);

        ResolveInfo app = new ResolveInfo();
        app.activityInfo = new ActivityInfo();
        app.activityInfo.packageName = "share.app";
        app.activityInfo.name = "Share";
        // Registers one app for image/jpeg sends, so the share path has a target and starts the
        // chooser.
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_SEND).setType("image/jpeg"), app);
        click(a, R.id.title_right_layout);
        shadowOf((AlertDialog) ShadowAlertDialog.getLatestDialog()).clickOnItem(1);
        Intent chooser = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The image is wrapped in the chooser's EXTRA_INTENT as a content URI from the app's file
        // provider, not a file path.
        Uri shared = ((Intent) chooser.getParcelableExtra(Intent.EXTRA_INTENT)).getParcelableExtra(Intent.EXTRA_STREAM);
        assertEquals("content", shared.getScheme());
        assertEquals("cn.valsavel.zhihuishiyaojian.fileprovider", shared.getAuthority());

        // from the enterprise QR search: the code is generated on the server, then shown
        EnterpriseInfo en = new EnterpriseInfo();
        en.enterpriseId = "2";
        en.enterpriseName = "西城小厨餐饮管理有限公司";
        en.qrcodeAddress = "qrcode/e2.png";
        // type 1 with an EnterpriseInfo puts the screen in enterprise mode, titled with the
        // enterprise name.
        StoreQRCodeDetailActivity q = start(StoreQRCodeDetailActivity.class, intent(StoreQRCodeDetailActivity.class, "type", 1, "en", en));
        assertEquals(en.enterpriseName, q.titleTv.getText().toString());
        shown(q);
    }

    private static void shown(StoreQRCodeDetailActivity a) {
        ImageView iv = a.findViewById(R.id.qr_image_view);
        // Requires a drawable wider than 100 pixels, not just any drawable, before the image
        // counts as shown.
        TestSupport.waitFor("the code image", () -> iv.getDrawable() != null && iv.getDrawable().getIntrinsicWidth() > 100);
    }

    /** The owner publishes the store message; the public store page then carries it. */
    @Test
    public void publishStoreMessage() throws Exception {
        newUser();
        int id = newStore("公告店");
        StoreMsgPublishActivity a = start(StoreMsgPublishActivity.class, intent(StoreMsgPublishActivity.class, "id", id));
        assertEquals("提交", text(a, R.id.submit_button));
        click(a, R.id.submit_button);
        // An empty message is refused with a toast.
        toast("请输入内容");
        type(a, R.id.msg_edit_text, "今日后厨已消毒");
        click(a, R.id.submit_button);
        toast("操作成功");
        // After publishing, the button reads 重新编辑 and the text can no longer take focus. Pressing
        // the button again makes the text editable.
        assertEquals("重新编辑", text(a, R.id.submit_button));
        assertFalse(a.findViewById(R.id.msg_edit_text).isFocusable());
        // Reads the public store page from the server to confirm it now carries the published
        // content.
        JSONObject shop = (JSONObject) call(false, "enterpriseInfo/queryDetail", "cateringEnterpriseId", id, "enterpriseId", 1).data;
        assertEquals("今日后厨已消毒", shop.getString("content"));
        click(a, R.id.submit_button);
        assertTrue(a.findViewById(R.id.msg_edit_text).isFocusable());
    }
}
