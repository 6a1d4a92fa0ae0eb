/*
 * Shows animal recognition results for one image: either a fresh photo sent to Baidu's animal
 * classification endpoint, or a saved history record. For a photo (intent type 1 with a path), a
 * worker thread reads and Base64-encodes the file, posts it, parses the result array, and saves
 * the raw response with the image to the xUtils database. It then hands the parsed rows to
 * mHandler on the main thread after a three-second delay. For any other type, the record named by
 * the intent's id is loaded and parsed synchronously. Tapping a row or the encyclopedia button
 * opens BaiKeActivity with a name, possibly after an ad.
 */
package com.ralrebex.anim.plant;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.ListView;

import com.kaopiz.kprogresshud.KProgressHUD;
import com.ralrebex.anim.adapter.AnimAdapter;
import com.ralrebex.anim.model.AnimDBModel;
import com.ralrebex.anim.model.AnimModel;
import com.ralrebex.anim.tools.AdmobTools;
import com.ralrebex.anim.tools.AdmobToolsInterFace;
import com.ralrebex.anim.tools.AuthService;
import com.ralrebex.anim.tools.Base64Util;
import com.ralrebex.anim.tools.FileUtil;
import com.ralrebex.anim.tools.HttpUtil;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.xutils.DbManager;
import org.xutils.x;

public class AnimActivity extends BaseActivity implements AdapterView.OnItemClickListener{

    /**
     * Backing list shared with animAdapter; it is changed only on the main thread, each time
     * followed by notifyDataSetChanged.
     */
    private List<AnimModel> list = new ArrayList<>();
    private ListView listView;
    private ImageView animIcon ;
    private AnimAdapter animAdapter;
    private KProgressHUD hud;
    /**
     * Kept in a field so the ad-close callback opens the row tapped last.
     */
    private int clickPosition; //点击的动物index
    /**
     * Raw JSON text of the service response, written by the recognition thread and stored in the
     * database unchanged.
     */
    private String saveResult; //保存到数据库的result
    private String imagePath;
    //开启线程进度回调
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            hud.dismiss();
            if(msg.what==0) {
                list.addAll((List<AnimModel>) msg.obj);
                animAdapter.notifyDataSetChanged();
            }
        }
    };


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_anim);
        hud = KProgressHUD.create(this)
                .setStyle(KProgressHUD.Style.SPIN_INDETERMINATE)
                .setLabel("识别中...");

        animIcon = findViewById(R.id.flows_icon);
        listView = findViewById(R.id.anim_listview);
        animAdapter = new AnimAdapter(list,this);
        listView.setAdapter(animAdapter);
        listView.setOnItemClickListener(this);

        // Type 1 means a camera image at the path extra. The default 0, and any other value such
        // as the 2 sent by HistoryActivity, goes to history loading.
        int type = getIntent().getIntExtra("type",0);
        if(type==1) {
            // 拍照进来
            imagePath = getIntent().getStringExtra("path");
            // decodeFile gives null for a file it cannot decode, and the image view then shows
            // nothing.
            Bitmap bitmap = BitmapFactory.decodeFile(imagePath);
            animIcon.setImageBitmap(bitmap);

            // The HUD is shown before the thread starts, and mHandler dismisses it whether
            // recognition succeeds or fails.
            hud.show();
            new Thread(new Runnable() {
                @Override
                public void run() {
                    loadAnimDetail();
                }
            }).start();
        }else {
            //从历史输入
            bindHistoryData();
        }

    }

    //百度接口拉取数据
    public void loadAnimDetail(){
        try {
            // The raw bytes are kept as well as the Base64 text, because SaveDB stores both and
            // the history screens decode the raw bytes.
            byte[] data = FileUtil.readFileByBytes(imagePath);
            String imgData = Base64Util.encode(data); //编码
            // The Base64 text is URL-encoded because it travels as the image parameter of a form
            // body, where + and / would otherwise be misread.
            String imgParam = "image=" + URLEncoder.encode(imgData, "UTF-8");
            // The endpoint, the token from AuthService and the body go to HttpUtil.post, and the
            // returned text is kept in saveResult for parsing and saving.
            saveResult = HttpUtil.post("https://aip.baidubce.com/rest/2.0/image-classify/v1/animal", AuthService.getToken(AnimActivity.this), imgParam);
            //结果
            JSONObject jsonObject = new JSONObject(saveResult);
            // Each element of result becomes one AnimModel, in the order the service returns them.
            JSONArray jsonArray = jsonObject.getJSONArray("result");
            final List<AnimModel> models = new ArrayList<>();
            for (int i=0;i<jsonArray.length();i++) {
                JSONObject json = jsonArray.getJSONObject(i);
                AnimModel model = new AnimModel(json);
                // Rows are collected here and join the list on the main thread with the notify.
                models.add(model);
            }
            // Throws when the result array is empty; the catch then sends message 1, which
            // dismisses the progress HUD.
            AnimModel model = models.get(0);

            // Only the top row's name and score fill the record's own fields, with the score
            // turned into text; the full response is stored too, so bindHistoryData can rebuild
            // every row.
            SaveDB(saveResult,imgData,data,model.getName(),model.getScore()+"");

            // The rows reach the list and the adapter after 3 seconds through the main-thread handler.
            mHandler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    mHandler.obtainMessage(0, models).sendToTarget();
                }
            },3*1000);

        }catch (Exception e){
            e.printStackTrace();
            // Failures from any step before the delayed post land here; when one happens before
            // SaveDB, nothing is saved.
            mHandler.sendEmptyMessage(1);
        }
    }
    //历史数据绑定
    public void bindHistoryData(){
        try {
            DbManager db = x.getDb(AdmobTools.daoConfig);
            // A missing extra gives -1, and any negative id skips loading, leaving an empty list
            // and no image.
            int currentId = getIntent().getIntExtra("id",-1);
            if(currentId>=0) {
                // If findById gives null, the calls below throw, and the catch leaves the screen
                // empty.
                AnimDBModel model = db.findById(AnimDBModel.class, currentId);
                byte[] data = model.getData();
                Bitmap bitmap = BitmapFactory.decodeByteArray(data, 0, data.length);
                animIcon.setImageBitmap(bitmap);
                // The stored raw response is parsed the same way as a fresh one, so history rows
                // match the original result list.
                JSONObject jsonObject = new JSONObject(model.getResult());
                JSONArray jsonArray= jsonObject.getJSONArray("result");
                for (int i=0;i<jsonArray.length();i++) {
                    JSONObject json = jsonArray.getJSONObject(i);
                    AnimModel m = new AnimModel(json);
                    list.add(m);
                }
                // This runs on the main thread inside onCreate, so the adapter is notified
                // directly, without going through the handler.
                animAdapter.notifyDataSetChanged();
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        //广告触发
        clickPosition = position;
        // When showAdmobAds returns false, the page opens here at once; when it returns true,
        // opening is left to onClose.
        if(!AdmobTools.shareInstance(AnimActivity.this).showAdmobAds(new AdmobToolsInterFace() {
            @Override
            public void onClose() {
                AnimModel model = list.get(clickPosition);
                Intent intent = new Intent(AnimActivity.this,BaiKeActivity.class);
                intent.putExtra("name",model.getName());
                startActivity(intent);
            }
        })){
            AnimModel model = list.get(position);
            Intent intent = new Intent(AnimActivity.this,BaiKeActivity.class);
            intent.putExtra("name",model.getName());
            startActivity(intent);
        }
    }

    //点击了百科
    public void ClickBaiKeAction(View sender){
        // No result yet (no record, or recognition failed or is still running): nothing to open.
        if(list.isEmpty()) return;
        //广告触发
        if(!AdmobTools.shareInstance(AnimActivity.this).showAdmobAds(new AdmobToolsInterFace() {
            @Override
            public void onClose() {
                // Uses the top result.
                AnimModel model = list.get(0);
                Intent intent = new Intent(AnimActivity.this,BaiKeActivity.class);
                intent.putExtra("name",model.getName());
                startActivity(intent);
            }
        })){
            AnimModel model = list.get(0);
            Intent intent = new Intent(AnimActivity.this,BaiKeActivity.class);
            intent.putExtra("name",model.getName());
            startActivity(intent);
        }
    }
    //点击了分享
    public void ClickShareAction(View sender){
        Bitmap bitmap = screenShot(); //实现截屏方法并返回bitmap对象
        Intent intent=new Intent();
        intent.setAction(Intent.ACTION_SEND);
        intent.setType("image/*");
        // The stream extra is the file Uri from saveBitmap, or null.
        intent.putExtra(Intent.EXTRA_STREAM,saveBitmap(bitmap,"img"));
        startActivity(Intent.createChooser(intent, "快来看看可爱的宠物吧！- 动物识别APP"));
    }

    private static Uri saveBitmap(Bitmap bitmap, String bitName) {
        // Every share writes to the same img.jpg in the renji folder of external storage,
        // overwriting the previous screenshot.
        String fileName = Environment.getExternalStorageDirectory().getAbsolutePath()+"/renji/"+bitName + ".jpg" ;
        File file = new File(fileName);

        // The path is built before the null check, but no file is created when there is no bitmap.
        if (bitmap == null) return null;
        try{
            // mkdirs creates the folder on first use, and compress then fills the newly created
            // file.
            if(!file.exists()){
                file.getParentFile().mkdirs();
                file.createNewFile();
            }

            FileOutputStream out = new FileOutputStream(file);
            // 格式为 JPEG
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
            out.flush();
            out.close();
            return Uri.fromFile(file);
        }
        catch (FileNotFoundException e)
        {
            e.printStackTrace();

        }
        catch (IOException e) {
            e.printStackTrace();

        }
        // Returns null on any I/O failure or without a screenshot, and the share intent then
        // carries no stream.
        return  null;
    }

    //    截屏得到bitmap
    public Bitmap screenShot() {
        // The decor view is the window's root, so the capture holds everything the activity draws,
        // title bar included.
        View view = this.getWindow().getDecorView();
        //允许当前窗口保存缓存信息
        view.setDrawingCacheEnabled(true);
        // Building the cache renders the current view tree into the bitmap that getDrawingCache
        // returns.
        view.buildDrawingCache();
        //获得缓存信息
        Bitmap bmp = view.getDrawingCache();
        // The drawing cache can be null, for example when the view has no size.
        if (bmp == null) return null;
        // Marked opaque because the bitmap is saved as JPEG.
        bmp.setHasAlpha(false);
        bmp.prepareToDraw();
        return bmp;
    }

    //保存数据到数据库
    public void SaveDB( String result,String imgData,byte[] data,String name,String score){
        try {
            // Uses the shared AdmobTools.daoConfig, the same configuration that bindHistoryData
            // and HistoryActivity read from.
            DbManager db = x.getDb(AdmobTools.daoConfig);
            AnimDBModel model = new AnimDBModel();
            model.setImageData(imgData);
            model.setData(data);
            model.setResult(result);
            model.setName(name);
            model.setScore(score);
            // Each call saves a new model object, so recognising the same photo twice gives two
            // history records.
            db.save(model);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        // Messages still pending would touch the HUD and list of a closed screen.
        mHandler.removeCallbacksAndMessages(null);
        // Dismissed so the HUD dialog does not outlive the window.
        hud.dismiss();
        super.onDestroy();
    }
}
