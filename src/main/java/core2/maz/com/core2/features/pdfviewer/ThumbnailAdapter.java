/*
 * Adapts a PDF's pages to a RecyclerView list of thumbnails, reading PNGs from the same
 * "Pdfs/thumbnail"+id folder that PdfUtils fills. On bind, an existing PNG is loaded directly.
 * Otherwise the view gets the same sizing options with no image, and a RenderTask is queued whose
 * listener reloads the rendered file on the UI thread, but only if the holder still shows that
 * page. Tapping a thumbnail reports its position to the PageTapListener. The item count follows
 * the PDFView's full page count, so pages beyond the 100 that PdfUtils pre-renders are rendered on
 * demand here.
 */
package core2.maz.com.core2.features.pdfviewer;

import android.app.Activity;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.github.barteksc.pdfviewer.PDFView;
import com.torritra.customLayouts.image.Dimensions;
import com.torritra.customLayouts.image.ImageOptions;
import com.torritra.customLayouts.image.MazImageView;
import com.torritra.customLayouts.image.TransformImage;
import com.shockwave.pdfium.PdfiumCore;

import core2.maz.com.core2.R;
import core2.maz.com.core2.managers.FileManager;
import core2.maz.com.core2.utills.AppUtils;
import core2.maz.com.core2.utills.PageTapListener;

import java.io.File;

public class ThumbnailAdapter extends RecyclerView.Adapter<ThumbnailAdapter.MyViewHolder> {


    private final PDFView pdfView;
    /**
     * Thumbnail size in dp, converted to pixels on every bind.
     */
    int width = 100;
    int height = 140;
    PageTapListener pageTapListener;
    Activity activity;
    private File pdfFile;
    File folder;
    String id;
    private RenderManager renderManager;
    private PdfiumCore pdfiumCore;

    public ThumbnailAdapter(PageTapListener pageTapListener, Activity activity, File pdfFile, PDFView pdfView, String id, RenderManager renderManager) {
        this.pdfFile = pdfFile;
        this.pdfView = pdfView;
        this.pageTapListener = pageTapListener;
        this.activity = activity;
        this.id = id;
        this.renderManager = renderManager;
        String folderName = "thumbnail" + id;
        // One PdfiumCore is created per adapter and shared by every render task it queues.
        pdfiumCore = new PdfiumCore(activity);
        folder = FileManager.getFolderOnExternalDirectory("Pdfs/" + folderName);
    }


    @Override
    public MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.pdf_thumbnail_layout, parent, false);
        return new MyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final MyViewHolder holder, final int position) {
        // Clears whatever a recycled holder showed for its previous page before loading the new
        // one.
        holder.imageView.clear();
        // Uses the same index-based file name as PdfUtils, so thumbnails that were already
        // pre-rendered are reused instead of rendered again.
        final File file = new File(folder, position + ".png");

        if (file.exists()) {
            ImageOptions options = new ImageOptions(R.drawable.iv_background, TransformImage.NONE, null);
            options.setDimensions(new Dimensions(Math.round(AppUtils.dipToPixels(activity, width)), Math.round(AppUtils.dipToPixels(activity, height))));
            holder.imageView.loadImage(file, options);
        } else {
            ImageOptions options = new ImageOptions(R.drawable.iv_background, TransformImage.NONE, null);
            options.setDimensions(new Dimensions(Math.round(AppUtils.dipToPixels(activity, width)), Math.round(AppUtils.dipToPixels(activity, height))));
            holder.imageView.loadImage("", options);

            final ImageOptions finalOptions = options;
            final OnImageLoadedListener imageLoadedListener = new OnImageLoadedListener() {
                @Override
                public void onImageloaded(int position, final String filePath) {
                    // Drops results for holders that were recycled in the meantime. For example, a
                    // holder bound to page 3 and then rebound to page 12 ignores the late result
                    // for page 3, because 3 != 12.
                    if (position == holder.getAdapterPosition()) {
                        // Posts the image update to the UI thread, where view changes belong, and
                        // skips it if the activity is finishing.
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                if (activity != null && !activity.isFinishing()) {
                                    holder.imageView.loadImage(filePath, finalOptions);
                                }
                            }
                        });

                    }
                }
            };

            if (renderManager != null) {
                // The task carries the holder's adapter position, which is the value the listener
                // later compares against.
                RenderTask renderTask = new RenderTask(holder.getAdapterPosition(), file, Uri.fromFile(pdfFile), pdfiumCore, imageLoadedListener, System.currentTimeMillis());
                renderManager.runRenderingThumbnail(renderTask);
            }
        }
        holder.imageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured at bind time, so the tap reports the page this holder
                // was last bound to.
                pageTapListener.pageTapCallback(position);
            }
        });
    }

    /**
     * Receives the page index and path of a freshly rendered thumbnail file.
     */
    interface OnImageLoadedListener {
        void onImageloaded(int position, String filePath);
    }

    @Override
    public int getItemCount() {
        // Returns zero when there is no PDFView, so an adapter without a document shows an empty
        // list.
        return pdfView == null ? 0 : pdfView.getPageCount();
    }


    public class MyViewHolder extends RecyclerView.ViewHolder {
        public MazImageView imageView;

        public MyViewHolder(View view) {
            super(view);
            imageView = (MazImageView) view.findViewById(R.id.thumbnailImage);
        }
    }
}
