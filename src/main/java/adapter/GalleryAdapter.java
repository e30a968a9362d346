/*
 * Supplies a Gallery with images from the galleryitems assets folder, one item for each file
 * listed there when the adapter is constructed. Each getView call decodes that file's stream into
 * a Drawable, stretches it to the image_width by image_height dimensions, and pads it on all sides
 * by the seekbar_height dimension. The ImageView and ViewHolder are static fields, so every
 * instance of the adapter shares them, and each newly created view overwrites them.
 */
package adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.drawable.Drawable;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import ir.taltadex.fehrestbaha.R;

import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;

public class GalleryAdapter extends BaseAdapter {

    private static ImageView imageView;
    private Activity context;
    private static ViewHolder holder;
    int mWidthScreen,  mHeightScreen;
    ArrayList<String> mImageNames;

    public GalleryAdapter(Activity context) {

        this.context = context;
        // The screen size is stored in pixels when the adapter is constructed.
        Display display = ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
        mWidthScreen = display.getWidth();
        mHeightScreen = display.getHeight();

        try {
            // The file list is fixed at construction, and names keep the order that
            // AssetManager.list returns. Each name is later joined to "galleryitems/" to open its
            // file.
            String[] temp = context.getAssets().list("galleryitems");
            mImageNames = new ArrayList<String>();
            for (int i = 0 ; i < temp.length ; i++)
                mImageNames.add(temp[i]);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    @Override
    public int getCount() {
        return mImageNames.size();
    }

    @Override
    public Object getItem(int i) {
        // Returns the asset file name, which getView uses to build the path it opens.
        return mImageNames.get(i);
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        // A new ImageView and holder are made only when there is no recycled view; otherwise the
        // holder saved in the recycled view's tag is reused.
        if(convertView == null) {
            holder = new ViewHolder();
            imageView = new ImageView(context);

            imageView.setPadding((int)context.getResources().getDimension(R.dimen.seekbar_height),
                    (int)context.getResources().getDimension(R.dimen.seekbar_height),
                    (int)context.getResources().getDimension(R.dimen.seekbar_height),
                    (int)context.getResources().getDimension(R.dimen.seekbar_height));

            imageView.setTag(holder);
            holder.imageView = imageView;
        }
        else {
            holder = (ViewHolder)convertView.getTag();
        }


        try {
            AssetManager assetManager = context.getAssets();
            // Decoding runs on the calling thread in every getView call, recycled views included,
            // and the stream is closed right after decoding.
            InputStream open = assetManager.open("galleryitems/" + getItem(position));
            Drawable d = Drawable.createFromStream(open, null);
            open.close();

            holder.imageView.setImageDrawable(d);
            // FIT_XY stretches the image to fill the fixed item size and ignores its aspect ratio.
            holder.imageView.setScaleType(ImageView.ScaleType.FIT_XY);
            holder.imageView.setLayoutParams(new Gallery.LayoutParams((int)context.getResources().getDimension(R.dimen.image_width),(int) context.getResources().getDimension(R.dimen.image_height)));

        } catch (IOException ex) {
            // A file that fails to load is reported on standard output, and the view is returned
            // without a new drawable.
            System.out.println("Error for image loading with name");
        }

        return imageView;
    }

    private static class ViewHolder
    {
        ImageView imageView;
    }

}
