/*
 * Binds each entry of the shared photos list to a grid row. Videos get an icon; pictures are
 * decoded and scaled toward the screen width, and rows are marked when the file is missing or
 * cannot be decoded. A favorite mark comes from a query on the favorite table, and the last row is
 * padded when ads are on. Taps become intents to PhotogalleryView carrying the adapter position.
 * setPhotos and showNewPhotos replace the list reference and tell the RecyclerView what changed.
 */
package com.ixsavo.guard.huntingcameraconsole;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import java.io.File;
import java.io.InputStream;
import java.util.List;

/**
 * Rows of the photo list in PhotogalleryViewFragment, one per entry of photos ({path, time, id}),
 * so an adapter position is an index into the fragment's photos list. The list is shared with the
 * fragment, which removes and inserts entries itself and then notifies this adapter. A tap sends
 * the action "click", a long tap "longclick" (or "longclick640" for MMS pictures, which a camera
 * can send again in HD) with the position to PhotogalleryView.
 */
public class PhotoGridAdapter extends RecyclerView.Adapter<PhotoGridAdapter.PhotoViewHolder> {

    private Context context;
    private List<String[]> photos;
    /**
     * The target width used to pick a sample size. A value of 0 or less turns downscaling off.
     */
    private int screenWidth;
    private boolean ads;
    /**
     * One helper reused for every favorite lookup; each bound row opens and closes a database
     * through it.
     */
    private PhotogalleryView.DatabaseHelper dbHelper;

    public PhotoGridAdapter(Context context, List<String[]> photos, int screenWidth, boolean ads) {
        this.context = context;
        this.photos = photos;
        this.screenWidth = screenWidth;
        this.ads = ads;
        dbHelper = new PhotogalleryView.DatabaseHelper(context);
    }

    public static class PhotoViewHolder extends RecyclerView.ViewHolder {
        ImageView imag, imagfav;
        TextView tvnofoto, tvcancelled;

        public PhotoViewHolder(View itemView) {
            super(itemView);
            imag = (ImageView) itemView.findViewById(R.id.imag);
            imagfav = (ImageView) itemView.findViewById(R.id.imagfav);
            tvnofoto = (TextView) itemView.findViewById(R.id.tvnofoto);
            tvcancelled = (TextView) itemView.findViewById(R.id.tvcancelled);
        }
    }

    /**
     * Replaces the list reference and rebinds every row, with no insert animation.
     */
    public void setPhotos(List<String[]> photos) {
        this.photos = photos;
        notifyDataSetChanged();
    }

    /**
     * Takes the reloaded list, in which count new photos start at start. When the new list is
     * exactly that much longer they are inserted with animation, otherwise every row is rebound.
     */
    public void showNewPhotos(List<String[]> photos, int start, int count) {
        // The old count must be read before the field is replaced, because getItemCount reads the
        // field. For example, 10 rows and a new list of 13 with count 3 inserts 3 rows at start; a
        // new list of 12 rebinds everything.
        int oldCount = getItemCount();
        this.photos = photos;
        if (photos.size() == oldCount + count && count > 0)
            notifyItemRangeInserted(start, count);
        else
            notifyDataSetChanged();
    }

    @Override
    public int getItemCount() {
        // A null list shows no rows instead of failing.
        return photos == null ? 0 : photos.size();
    }

    @Override
    public long getItemId(int position) {
        // The id comes from the path's hashCode, so the same path gives the same id after a
        // reload.
        return photos.get(position)[0].hashCode();
    }

    @Override
    public PhotoViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.photo_grid_item, parent, false);
        final PhotoViewHolder holder = new PhotoViewHolder(view);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is read when the tap happens, not when the holder is created,
                // because one holder serves many positions. NO_POSITION, for example while the row
                // is being removed, drops the tap.
                int position = holder.getAdapterPosition();
                if (position != RecyclerView.NO_POSITION)
                    sendAction("click", position);
            }
        });
        view.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                int position = holder.getAdapterPosition();
                if (position == RecyclerView.NO_POSITION)
                    return false;
                // Rows whose id is not "smtp" came by MMS as small pictures.
                sendAction("smtp".equals(photos.get(position)[2]) ? "longclick" : "longclick640", position);
                // Returning true consumes the long press, so no click follows it.
                return true;
            }
        });
        return holder;
    }

    @Override
    public void onBindViewHolder(PhotoViewHolder holder, int position) {
        String path = photos.get(position)[0];
        // Views are recycled, so alpha and both labels are reset here; otherwise a row would keep
        // the state of the photo it showed before.
        holder.itemView.setAlpha(1f);
        holder.imag.setAlpha(1f);
        holder.tvnofoto.setVisibility(View.GONE);
        holder.tvcancelled.setVisibility(View.GONE);

        // Takes the text after the last dot. With no dot, lastIndexOf returns -1 and the whole
        // path is treated as the extension.
        String ext = path.substring(path.lastIndexOf(".") + 1);
        if (ext.equalsIgnoreCase("avi") || ext.equalsIgnoreCase("mov") || ext.equalsIgnoreCase("mp4")) {
            holder.imag.setImageResource(R.drawable.video_white);
            // Only file paths are checked for existence; content URIs are assumed present.
            if (!path.startsWith("content") && !new File(path).exists())
                holder.tvnofoto.setVisibility(View.VISIBLE);
        } else {
            // decodePhoto returns null both for an unreadable file and for a missing one; the
            // branch below tells the two apart.
            Bitmap bitmap = decodePhoto(path);
            if (bitmap != null)
                holder.imag.setImageBitmap(bitmap);
            else {
                holder.imag.setImageResource(R.drawable.field1);
                // A missing file shows tvnofoto; a file that exists but cannot be decoded (an
                // interrupted download) shows tvcancelled.
                if (!path.startsWith("content") && !new File(path).exists())
                    holder.tvnofoto.setVisibility(View.VISIBLE);
                else
                    holder.tvcancelled.setVisibility(View.VISIBLE);
            }
        }

        // This runs a database query on every bind.
        holder.imagfav.setVisibility(isFavorite(path) ? View.VISIBLE : View.GONE);

        // With ads on, the last row keeps clear of the banner at the bottom of the list.
        int bottom = ads && position == photos.size() - 1 ? (int) (60 * context.getResources().getDisplayMetrics().density) : 0;
        // Every other row is set back to 0, since a recycled view may still carry the last row's
        // padding.
        holder.itemView.setPadding(0, 0, 0, bottom);
    }

    /**
     * Any exception, including a failure to open the database, counts as not a favorite.
     */
    private boolean isFavorite(String path) {
        try {
            SQLiteDatabase db = dbHelper.getReadableDatabase();
            Cursor c = db.query("favorite", new String[]{"path"}, "path=?", new String[]{path}, null, null, null);
            boolean found = c.getCount() > 0;
            c.close();
            db.close();
            return found;
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }
    }

    /**
     * Decodes the picture from a file path or content URI, scaled down to about the screen width.
     * Returns null when it cannot be read.
     */
    private Bitmap decodePhoto(String path) {
        try {
            BitmapFactory.Options options = new BitmapFactory.Options();
            options.inJustDecodeBounds = true;
            decode(path, options);
            // The bounds pass decodes no pixels. An outWidth of 0 or less means the header could
            // not be read, so null is returned.
            if (options.outWidth <= 0)
                return null;
            int sample = 1;
            // The sample doubles only while one more halving would still leave the width at least
            // the screen width. For example, 4000 pixels on a 1080 screen: 4000/2 = 2000 ≥ 1080
            // gives sample 2; 4000/4 = 1000 < 1080 stops, so the picture decodes at 2000 wide.
            while (screenWidth > 0 && options.outWidth / (sample * 2) >= screenWidth)
                sample *= 2;
            options.inJustDecodeBounds = false;
            options.inSampleSize = sample;
            return decode(path, options);
        } catch (Exception e) {
            e.printStackTrace();
            return null;
        }
    }

    private Bitmap decode(String path, BitmapFactory.Options options) throws Exception {
        // A content URI is read through a fresh stream from the content resolver on each call,
        // because the bounds pass uses up its own stream.
        if (path.startsWith("content")) {
            InputStream in = context.getContentResolver().openInputStream(Uri.parse(path));
            Bitmap bitmap = BitmapFactory.decodeStream(in, null, options);
            in.close();
            return bitmap;
        }
        return BitmapFactory.decodeFile(path, options);
    }

    private void sendAction(String action, int position) {
        // The action names the gesture. FLAG_ACTIVITY_SINGLE_TOP delivers the intent to
        // PhotogalleryView if it is already on top, instead of starting another instance.
        context.startActivity(new Intent(action).setClass(context, PhotogalleryView.class)
                .putExtra("position", position).addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP));
    }
}
