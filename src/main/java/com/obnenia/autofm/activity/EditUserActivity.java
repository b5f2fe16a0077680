/*
 * Lets the user change the avatar and nickname of the logged-in account. For the avatar,
 * selectPhoto shows SelectPhotoDialog, and gallery or camera (after the CAMERA permission check)
 * starts an activity for result. onActivityResult writes the chosen image to one cache file.
 * upload posts that file; on code 1, setAvatar sends the returned url as the avatar field to the
 * profile endpoint and then shows it with showAvatar. The nickname row opens MyEditNickActivity
 * with the current nickname, and getUserInfo refreshes both nickname and avatar on every resume.
 */
package com.obnenia.autofm.activity;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import com.bumptech.glide.request.RequestOptions;
import com.obnenia.autofm.R;
import com.obnenia.autofm.tools.BaseTool;
import com.obnenia.autofm.tools.HttpUtils;
import com.obnenia.autofm.view.dialog.SelectPhotoDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.HashMap;

import okhttp3.Response;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * EditUserActivity - 编辑资料: the avatar (picked through SelectPhotoDialog, uploaded, then saved
 * with user/profile) and the nickname (edited in MyEditNickActivity).
 */
public class EditUserActivity extends AuthActivity {

    /**
     * Request codes for startActivityForResult; REQUEST_CAMERA is also the permission request
     * code, so onRequestPermissionsResult and onActivityResult both branch on it.
     */
    private static final int REQUEST_GALLERY = 1;
    private static final int REQUEST_CAMERA = 2;

    ImageView iv_edit_user_head;
    TextView tv_edit_user_nick;
    /**
     * Last nickname from the server, passed to MyEditNickActivity as the "nick" extra; it stays
     * empty until getUserInfo succeeds.
     */
    String nickname = "";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_edit_user);
        BaseTool.setStatusBarColor(this, R.color.main_base_bg);

        ((TextView) findViewById(R.id.tv_title)).setText("编辑资料");
        iv_edit_user_head = findViewById(R.id.iv_edit_user_head);
        tv_edit_user_nick = findViewById(R.id.tv_edit_user_nick);
        findViewById(R.id.iv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BaseTool.closeSence(EditUserActivity.this);
            }
        });
        findViewById(R.id.rl_edit_user_nick).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(EditUserActivity.this, MyEditNickActivity.class);
                intent.putExtra("nick", nickname);
                BaseTool.openSence(EditUserActivity.this, intent);
            }
        });
        findViewById(R.id.rl_edit_user_head).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                selectPhoto();
            }
        });
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Reloaded on every resume so a nickname changed in MyEditNickActivity shows on return.
        getUserInfo();
    }

    /**
     * Each tap builds a new dialog, and every button dismisses it before acting.
     */
    private void selectPhoto() {
        final SelectPhotoDialog dialog = new SelectPhotoDialog(this);
        dialog.setOnButtonClickListener(new SelectPhotoDialog.OnButtonClickListener() {
            @Override
            public void gallery() {
                dialog.dismiss();
                Intent intent = new Intent(Intent.ACTION_PICK);
                intent.setType("image/*");
                startActivityForResult(intent, REQUEST_GALLERY);
            }

            @Override
            public void camera() {
                dialog.dismiss();
                // When this returns false the camera is not started here;
                // onRequestPermissionsResult starts it if a REQUEST_CAMERA permission result comes
                // back granted.
                if (checkSelfPermission(Manifest.permission.CAMERA, REQUEST_CAMERA)) {
                    openCamera();
                }
            }

            @Override
            public void cancel() {
                dialog.dismiss();
            }
        });
        dialog.show();
    }

    private void openCamera() {
        // Without EXTRA_OUTPUT the camera returns a small bitmap in the "data" extra.
        startActivityForResult(new Intent(MediaStore.ACTION_IMAGE_CAPTURE), REQUEST_CAMERA);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        if (requestCode == REQUEST_CAMERA) {
            // Only the first entry is checked, matching the single CAMERA permission passed at the
            // check; an empty array, as when the request is interrupted, counts as refused.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                openCamera();
            } else {
                BaseTool.toast("获取权限失败");
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // A cancelled pick or photo, or a null result intent, ends here with no upload.
        if (resultCode != RESULT_OK || data == null) return;
        // Both sources are written to the same cache file, so each new avatar overwrites the
        // previous temporary copy before it is uploaded.
        File file = new File(getCacheDir(), "avatar_upload.png");
        try {
            if (requestCode == REQUEST_GALLERY && data.getData() != null) {
                InputStream in = getContentResolver().openInputStream(data.getData());
                OutputStream out = new FileOutputStream(file);
                byte[] buf = new byte[8192];
                int n;
                // Copies the picked image in 8 KB chunks and stops when read returns -1 at the end
                // of the stream.
                while ((n = in.read(buf)) > 0) {
                    out.write(buf, 0, n);
                }
                in.close();
                out.close();
            } else if (requestCode == REQUEST_CAMERA && data.getExtras() != null) {
                // The camera result is the small bitmap from the "data" extra; it is saved as PNG
                // with quality 100, a value PNG ignores because it is lossless.
                Bitmap bitmap = (Bitmap) data.getExtras().get("data");
                OutputStream out = new FileOutputStream(file);
                bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
                out.close();
            } else {
                // A result with a matching code but no Uri or extras, or any other request code,
                // is ignored.
                return;
            }
        } catch (IOException e) {
            e.printStackTrace();
            BaseTool.toast("读取图片失败");
            return;
        }
        // Reached only after the file was written without an IOException.
        upload(file);
    }

    private void upload(File file) {
        // Step one of the avatar change: the file goes to the common upload endpoint, whose reply
        // carries the stored image's url in data.url.
        HttpUtils.getInstance(this).uploadFile("https://api.app.example//api/common/upload", file, new HttpUtils.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                if (response.code() != 200) {
                    BaseTool.runOnUiToast(EditUserActivity.this, response.message());
                    return;
                }
                String body = response.body().string();
                if (BaseTool.isEmpty(body)) return;
                try {
                    JSONObject json = new JSONObject(body);
                    JSONObject data = json.optJSONObject("data");
                    if (json.optInt("code") != 1 || data == null) {
                        // A server refusal shows its msg, or 上传失败 when there is none, and the
                        // profile is left unchanged.
                        BaseTool.runOnUiToast(EditUserActivity.this, json.optString("msg", "上传失败"));
                        return;
                    }
                    // Step two is started from the upload callback and runs only after the upload
                    // reply carries code 1 and a data object.
                    setAvatar(data.optString("url"));
                } catch (JSONException e) {
                    e.printStackTrace();
                    BaseTool.runOnUiToast(EditUserActivity.this, e.getMessage());
                }
            }

            @Override
            public void failed(IOException e) {
                BaseTool.runOnUiToast(EditUserActivity.this, e.getMessage());
            }
        });
    }

    /**
     * Saves the uploaded url as the account's avatar; the new image is shown only after the server
     * answers with code 1, so a refused save leaves the old avatar on screen.
     */
    private void setAvatar(final String url) {
        HashMap<String, String> map = new HashMap<>();
        map.put("avatar", url);
        HttpUtils.getInstance(this).post("https://api.app.example//api/user/profile", map, new HttpUtils.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                if (response.code() != 200) {
                    BaseTool.runOnUiToast(EditUserActivity.this, response.message());
                    return;
                }
                String body = response.body().string();
                if (BaseTool.isEmpty(body)) return;
                try {
                    JSONObject json = new JSONObject(body);
                    if (json.optInt("code") != 1) {
                        BaseTool.runOnUiToast(EditUserActivity.this, json.optString("msg", "修改失败"));
                        return;
                    }
                    BaseTool.runOnUiToast(EditUserActivity.this, "修改成功");
                    // showAvatar loads into an ImageView, so it is posted to the UI thread rather
                    // than run on the callback's thread.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showAvatar(url);
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    BaseTool.runOnUiToast(EditUserActivity.this, e.getMessage());
                }
            }

            @Override
            public void failed(IOException e) {
                BaseTool.runOnUiToast(EditUserActivity.this, e.getMessage());
            }
        });
    }

    /**
     * Loads nickname and avatar from the user-info endpoint; a non-200 status toasts its message,
     * and a reply without code 1 or data changes nothing.
     */
    private void getUserInfo() {
        HttpUtils.getInstance(this).post("https://api.app.example//api/user/getUserInfo", new HashMap<String, String>(), new HttpUtils.MyCallback() {
            @Override
            public void success(Response response) throws IOException {
                if (response.code() != 200) {
                    BaseTool.runOnUiToast(EditUserActivity.this, response.message());
                    return;
                }
                String body = response.body().string();
                if (BaseTool.isEmpty(body)) return;
                try {
                    JSONObject json = new JSONObject(body);
                    final JSONObject data = json.optJSONObject("data");
                    if (json.optInt("code") != 1 || data == null) return;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Stores the nickname so the next tap on the nickname row passes the
                            // fresh value to MyEditNickActivity.
                            nickname = data.optString("nickname");
                            tv_edit_user_nick.setText(nickname);
                            showAvatar(data.optString("avatar"));
                        }
                    });
                } catch (JSONException e) {
                    e.printStackTrace();
                    BaseTool.runOnUiToast(EditUserActivity.this, e.getMessage());
                }
            }

            @Override
            public void failed(IOException e) {
                BaseTool.runOnUiToast(EditUserActivity.this, e.getMessage());
            }
        });
    }

    private void showAvatar(String url) {
        // Glide refuses a destroyed activity; the reply may come after the page closed.
        if (isDestroyed()) return;
        // The default head image covers loading, a failed load and a null url; circleCrop makes
        // the avatar round, and DiskCacheStrategy.ALL caches both the source and the cropped
        // result.
        RequestOptions options = new RequestOptions().placeholder(R.mipmap.icon_default_head)
                .error(R.mipmap.icon_default_head).fallback(R.mipmap.icon_default_head)
                .circleCrop().dontAnimate().diskCacheStrategy(DiskCacheStrategy.ALL);
        Glide.with(this).load(url).apply(options).into(iv_edit_user_head);
    }
}
