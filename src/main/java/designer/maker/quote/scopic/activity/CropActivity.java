/*
 * Decodes the picture named in the intent once in onCreate and keeps it until a button is pressed.
 * On Done it cuts a centred box sized by cropSize from MainActivity.RATIOS, writes it as a JPEG in
 * the app's private files and returns that path; every other outcome finishes with an empty path.
 */
package designer.maker.quote.scopic.activity;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;

import designer.maker.quote.scopic.R;
import designer.maker.quote.scopic.h.ImageFileUtils;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Crops the picked picture ("filePath") to the canvas ratio ("ratio") around its centre. Done
 * returns the crop's path in "filePath", Cancel returns "".
 */
public class CropActivity extends Activity implements View.OnClickListener {
    private Bitmap picture;
    private int ratio;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_crop);
        ratio = getIntent().getIntExtra("ratio", 1);
        picture = BitmapFactory.decodeFile(getIntent().getStringExtra("filePath"));
        ((ImageView) findViewById(R.id.imgvCrop)).setImageBitmap(picture);
        findViewById(R.id.tvCropCancel).setOnClickListener(this);
        findViewById(R.id.tvCropDone).setOnClickListener(this);
    }

    /**
     * The largest box of the ratio inside width x height: {width, height} of the crop.
     */
    static int[] cropSize(int width, int height, int ratio) {
        int[] size = MainActivity.RATIOS[ratio - 1];
        // The products are compared as long so a large picture times a ratio term cannot overflow
        // int. Example: 4000 x 3000 at ratio 2 (9:16) gives 64000 > 27000, so the picture is too
        // wide and the box is {3000*9/16, 3000} = {1687, 3000}.
        if ((long) width * size[1] > (long) height * size[0]) {
            return new int[]{height * size[0] / size[1], height};
        }
        return new int[]{width, width * size[1] / size[0]};
    }

    @Override
    public void onClick(View view) {
        String path = "";
        // A picture that failed to decode leaves picture null, so Done then acts like Cancel.
        if (view.getId() == R.id.tvCropDone && picture != null) {
            int[] size = cropSize(picture.getWidth(), picture.getHeight(), ratio);
            // Halving the spare width and height centres the box: in the example above, x = (4000
            // - 1687) / 2 = 1156 and y = 0.
            Bitmap crop = Bitmap.createBitmap(picture, (picture.getWidth() - size[0]) / 2, (picture.getHeight() - size[1]) / 2, size[0], size[1]);
            // Each crop gets its own file, so drafts keep their picture after the next import.
            File file = new File(getFilesDir(), "crop_" + System.currentTimeMillis() + ".jpg");
            try {
                FileOutputStream out = new FileOutputStream(file);
                crop.compress(Bitmap.CompressFormat.JPEG, 95, out);
                out.close();
                path = file.getPath();
            } catch (IOException e) {
                ImageFileUtils.showToast(this, "Failed!");
            }
        }
        // path is set only after the JPEG is written, so Cancel, an undecoded picture and a write
        // failure all give RESULT_CANCELED.
        setResult(path.isEmpty() ? RESULT_CANCELED : RESULT_OK, new Intent().putExtra("filePath", path));
        finish();
    }
}
