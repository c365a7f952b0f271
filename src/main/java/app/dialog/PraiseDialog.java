/*
 * Shows a dialog at the bottom of the screen with a grid of praise options and, above it, a pet
 * progress bar with a pet level icon at each end and a count bubble. setData stores the items and
 * the progress numbers, then redraws; show opens the dialog. Tapping a grid cell reports its
 * position to the ItemSelectListener and closes the dialog, while the cancel text only closes it.
 */
package app.dialog;

import app.util.AppUtils;
import app.util.BitmapLoader;
import app.util.DataCache;
import app.util.TextLayout;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.app.hero.ui.R;
import com.app.hero.ui.context.ScreenAdapter;
import com.app.hero.ui.customview.MyGridView;

import java.util.ArrayList;

import app.pet.PetTrack;

//点赞对话框
public class PraiseDialog implements View.OnClickListener, AdapterView.OnItemClickListener {
	private View rootView = null;
	private MyGridView gridView = null;
	private ArrayList<PetTrack> items = null;
	private ZanGridAdapter adapter = null;
	private Activity activity = null;
	private ItemSelectListener listener = null;
	private Dialog dialog = null;
	private int progress = 0;
	private int total = 0;
	private int stage = 0;
	
	public PraiseDialog(Activity activity, ItemSelectListener listener) {
		this.activity = activity;
		this.listener = listener;
		initView();
	}
	
	private void initView(){
		rootView = LayoutInflater.from(activity).inflate(R.layout.onlineplayer_zan_dialog_layout, null);
		rootView.setMinimumWidth(ScreenAdapter.screenWidth);
		gridView = (MyGridView) rootView.findViewById(R.id.myGideView);
		rootView.findViewById(R.id.txt_cancel).setOnClickListener(this);
		
		dialog = new Dialog(activity, R.style.ListDialogIOSStyle);
		dialog.setContentView(rootView);
		dialog.setCancelable(true);
		dialog.setCanceledOnTouchOutside(true);
		//贴底部左侧显示
		Window window = dialog.getWindow();
		window.setGravity(Gravity.BOTTOM | Gravity.LEFT);
		WindowManager.LayoutParams lp = window.getAttributes();
		// Zero offsets keep the window flush with the bottom-left corner, and the root view's
		// minimum width is the screen width.
		lp.x = 0;
		lp.y = 0;
		window.setAttributes(lp);
	}
	
	private void refreshView(){
		// The adapter and the click listener are set up only on the first call; later calls only
		// notify, so the adapter keeps the list it was created with.
		if (this.adapter == null) {
			this.adapter = new ZanGridAdapter(gridView, items);
			gridView.setAdapter(adapter);
			gridView.setOnItemClickListener(this);
		} else {
			adapter.notifyDataSetChanged();
		}
		
		// With exactly one item, the bar and the bubble are hidden. Otherwise item 1 supplies the
		// pet image, so this branch needs at least two entries.
		if(items != null && items.size() == 1){
			rootView.findViewById(R.id.petLevLayout).setVisibility(View.GONE);
			rootView.findViewById(R.id.dialogView).setVisibility(View.GONE);
		}else{
			rootView.findViewById(R.id.petLevLayout).setVisibility(View.VISIBLE);
			rootView.findViewById(R.id.dialogView).setVisibility(View.VISIBLE);
			
			ImageView topView = (ImageView) rootView.findViewById(R.id.topImageView);
			int w;
			// The bar is full once progress reaches total, which also keeps the division from
			// running when total is 0 and progress is not negative. For example, progress 3 of 10
			// on a 200 px bar gives w = 60.
			if(progress >= total){
				w = AppUtils.getDimenPixels(R.dimen.pet_progress_bar_len);
			}else{
				w = (int) ((progress * 1.0 / total) * AppUtils.getDimenPixels(R.dimen.pet_progress_bar_len));
			}
			topView.getLayoutParams().width = w;
			
			ImageView startPetView = (ImageView) rootView.findViewById(R.id.startPetView);
			ImageView endPetView = (ImageView) rootView.findViewById(R.id.endPetView);
			
			String petUrl = items.get(1).getImageUrl();
			String filepath = DataCache.instance.getImagePathByUrl(petUrl);
			Bitmap bitmap = BitmapLoader.decodeBitmap(filepath, 
					AppUtils.getDimenPixels(R.dimen.pet_progress_pet_len), 
					AppUtils.getDimenPixels(R.dimen.pet_progress_pet_len));
			if(bitmap == null){
				bitmap = BitmapLoader.decodeResource(R.drawable.pet_default,
						AppUtils.getDimenPixels(R.dimen.pet_progress_pet_len), 
						AppUtils.getDimenPixels(R.dimen.pet_progress_pet_len));
			}
			// Stage 0 hides the start icon, stage 1 shows the plain pet, and higher stages show
			// the pet at that level. The end icon always shows level stage + 1.
			if(stage == 0){
				startPetView.setVisibility(View.GONE);
			}else if(stage == 1){
				startPetView.setVisibility(View.VISIBLE);
				startPetView.setImageBitmap(bitmap);
			}else{
				startPetView.setVisibility(View.VISIBLE);
				startPetView.setImageBitmap(BitmapLoader.getLevelBitmap(bitmap, stage));
			}
			endPetView.setImageBitmap(BitmapLoader.getLevelBitmap(bitmap, stage + 1));
			
			TextView dialogTextView = (TextView) rootView.findViewById(R.id.dialogView);
			String text = progress + "/" + total;
			dialogTextView.setText(text);
			int tw = TextLayout.measureTextWidth(text, AppUtils.getDimenPixels(R.dimen.pet_progress_text_size));
			int tbw = BitmapLoader.getDrawableWidth(R.drawable.online_progress_dialog);
			// The bubble is centred on the end of the filled bar. Its half-width is half the text
			// width plus padding when the text is wider than the bubble image, and otherwise half
			// the image width.
			int woffest = 0;
			if(tw > tbw){
				woffest = tw / 2 + AppUtils.getDimenPixels(R.dimen.pet_progress_text_pading);
			}else{
				woffest = tbw / 2;
			}
			LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(dialogTextView.getLayoutParams());
			// The bar is centred on the screen, so its left edge is at (screen - bar) / 2. For
			// example, screen 1080, bar 200, w 60 and an offset of 30 give 440 + 60 - 30 = 470.
			lp.leftMargin = (ScreenAdapter.screenWidth - AppUtils.getDimenPixels(R.dimen.pet_progress_bar_len)) / 2 + w - woffest;
			// The negative margin lifts the bubble by the pet icon size plus its top spacing, less
			// the bar height.
			lp.topMargin = -AppUtils.getDimenPixels(R.dimen.pet_progress_pet_len) - 
				AppUtils.getDimenPixels(R.dimen.pet_progress_pet_top) + 
				AppUtils.getDimenPixels(R.dimen.pet_progress_bar_h);
			dialogTextView.setLayoutParams(lp);
		}
	}

	public void setData(ArrayList<PetTrack> items, int progres, int total, int stage) {
		this.items = items;
		this.progress = progres;
		this.total = total;
		this.stage = stage;
		refreshView();
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		if(listener != null){
			listener.onItemSelected(position);
		}
		dialog.dismiss();
	}
	
	public void show(){
		dialog.show();
	}

	@Override
	public void onClick(View v) {
		dialog.dismiss();
	}
}
