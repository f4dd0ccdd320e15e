/*
 * Shows the tour photos as a grid and lets the user add or delete them. The list is fetched with a
 * GET and parsed with Gson into the shared list field, and the adapter reads that field on every
 * call. The last grid cell becomes an add button while there are fewer than 8 photos; tapping it
 * opens a bottom menu to take a picture or pick one from the album. A successful pick uploads the
 * compressed image and then refetches the list. The right title button toggles edit mode, which
 * shows per-photo delete icons that remove an item on the server and then locally.
 */
package com.privodex.daoyou.vHello.info;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.jph.takephoto.model.TImage;
import com.jph.takephoto.model.TResult;
import com.privodex.daoyou.R;
import com.privodex.daoyou.app.AppContext;
import com.privodex.daoyou.bean.PhotoBean;
import com.privodex.daoyou.util.CustomHelper;
import com.privodex.daoyou.util.HttpRequestUtil;
import com.privodex.daoyou.util.ImageViewAsyncLoadingTask;
import com.privodex.daoyou.util.StringConstants;
import com.privodex.daoyou.vHello.TakeBasePhotoActivity;
import com.privodex.daoyou.view.BottomDialog;

import java.io.File;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class TourPhotosActivity extends TakeBasePhotoActivity implements AdapterView.OnItemClickListener, View.OnClickListener {

	private GridView gridView;
	private List<PhotoBean> list;
	private TourPhotosAdapter adapter;
	private BottomDialog dialog;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		addView(View.inflate(this, R.layout.activity_tour_photos, null));
		initView();
		initBottomMenuDialog();
	}

	private void initView() {
		btnRight.setText("编辑");
		btnRight.setOnClickListener(this);
		gridView = (GridView) findViewById(R.id.gridView);
		gridView.setOnItemClickListener(this);
		getPhoto(false);
	}

	/**
	 * With isRefresh false the loading dialog is shown; with true the request runs without it and
	 * the existing adapter is only notified, which works because the adapter reads the newly
	 * assigned list.
	 */
	private void getPhoto(final boolean isRefresh) {
		HttpRequestUtil hUtil = new HttpRequestUtil(this);
		hUtil.put("_token_", AppContext.token);
		hUtil.setRequestCallBack(new HttpRequestUtil.RequestCallBack() {

			@Override
			public void requestSuccess(String result) {
				try {
					JSONObject jsonObject = new JSONObject(result);
					// Only the "data" member of the response holds the photo array; a missing
					// member throws JSONException, which is only printed.
					list = new Gson().fromJson(jsonObject.getString("data"), new TypeToken<List<PhotoBean>>() {
					}.getType());
					if (null != adapter && isRefresh) {
						adapter.notifyDataSetChanged();
					} else {
						adapter = new TourPhotosAdapter(TourPhotosActivity.this);
						gridView.setAdapter(adapter);
					}

				} catch (JSONException e) {
					e.printStackTrace();
				}
			}

			@Override
			public void requestFailure(int type, String error) {
				showToast(error);
				// An adapter is set even on failure, so with list still null the grid shows a
				// single add cell.
				adapter = new TourPhotosAdapter(TourPhotosActivity.this);
				gridView.setAdapter(adapter);
			}

			@Override
			public void indexCallBack(int index) {
				// Any index other than REQUEST_START closes the dialog.
				if (index == REQUEST_START && !isRefresh) {
					showLoadDialog("正在加载，请稍候...");
				} else {
					closeLoadDialog();
				}

			}
		});
		hUtil.doAsyncRequestGet(StringConstants.PHOTO);
	}

	private void postPhoto(final File photo_path) {
		HttpRequestUtil hUtil = new HttpRequestUtil(this);
		hUtil.put("_token_", AppContext.token);
		hUtil.put("photo1", photo_path);
		hUtil.setRequestCallBack(new HttpRequestUtil.RequestCallBack() {

			@Override
			public void requestSuccess(String result) {
				// After an upload the list is refetched as a refresh, reusing the current adapter.
				getPhoto(true);
			}

			@Override
			public void requestFailure(int type, String error) {
				showToast(error);
			}

			@Override
			public void indexCallBack(int index) {
				if (index == REQUEST_START) {
					showLoadDialog("正在上传，请稍候...");
				} else {
					closeLoadDialog();
				}
			}
		});
		hUtil.doAsyncRequestPost(StringConstants.PHOTO);
	}

	private void deletePhoto(String id, final int position) {
		HttpRequestUtil hUtil = new HttpRequestUtil(this);
		// Deletion is sent as a POST to the same endpoint as upload and list, with an override
		// parameter set to delete.
		hUtil.put("HTTP_X_HTTP_METHOD_OVERRIDE", "delete");
		hUtil.put("_token_", AppContext.token);
		hUtil.put("id", id);
		hUtil.setRequestCallBack(new HttpRequestUtil.RequestCallBack() {

			@Override
			public void requestSuccess(String result) {
				showToast("操作成功!");
				// position is the grid index captured when the cell was built.
				list.remove(position);
				adapter.notifyDataSetChanged();
			}

			@Override
			public void requestFailure(int type, String error) {
				showToast(error);
			}

			@Override
			public void indexCallBack(int index) {
				if (index == REQUEST_START) {
					showLoadDialog("正在删除，请稍候...");
				} else {
					closeLoadDialog();
				}

			}
		});
		hUtil.doAsyncRequestPost(StringConstants.PHOTO);
	}

	@Override
	public void takeCancel() {
		super.takeCancel();
	}

	@Override
	public void takeSuccess(TResult result) {
		super.takeSuccess(result);
		TImage image = null;
		if (result != null) {
			image = result.getImage();
		}
		if (image != null) {
			// The compressed copy is uploaded, not the original; nothing is sent when the result
			// or image is null.
			postPhoto(new File(image.getCompressPath()));
		}
	}

	@Override
	public void takeFail(TResult result, String msg) {
		super.takeFail(result, msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.title_btn_right:
			// The label doubles as the edit-mode flag; notifying the adapter rebuilds the cells so
			// getView re-reads it and shows or hides the delete icons.
			if ("编辑".equals(btnRight.getText())) {
				btnRight.setText("完成");
			} else {
				btnRight.setText("编辑");
			}
			if (null != adapter) {
				adapter.notifyDataSetChanged();
			}
			break;
		}
	}

	class TourPhotosAdapter extends BaseAdapter {
		private Context mContext;
		private ImageView iv_photo, iv_delete;

		public TourPhotosAdapter(Context context) {
			mContext = context;
		}

		// 照片不足8张时，末尾多显示一个添加按钮
		@Override
		public int getCount() {
			// Count rule: null list gives 1 (only the add cell); 5 photos give 6; 8 or more give
			// exactly the photo count with no add cell.
			int count = 1;
			if (null != list) {
				count = list.size();
				if (count < 8) {
					count += 1;
				}
			}
			return count;
		}

		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			// Each call inflates a fresh cell and ignores convertView.
			convertView = View.inflate(mContext, R.layout.item_tour_photos, null);
			iv_photo = (ImageView) convertView.findViewById(R.id.iv_photo);
			iv_delete = (ImageView) convertView.findViewById(R.id.iv_delete);
			// The cell at index list.size() exists only when fewer than 8 photos are present, and
			// it gets the add icon; a null list makes every cell an add cell.
			if (null != list && position != list.size()) {
				final PhotoBean bean = list.get(position);
				// A bitmap already held on the bean is used directly; otherwise the image is
				// loaded asynchronously from bean.photo with a placeholder drawable.
				if (bean.bitmap != null) {
					iv_photo.setImageBitmap(bean.bitmap);
				} else {
					ImageViewAsyncLoadingTask asyncLoadingTask = new ImageViewAsyncLoadingTask();
					asyncLoadingTask.execute(iv_photo, bean.photo, R.drawable.morentu);
				}

				if ("完成".equals(btnRight.getText())) {
					iv_delete.setVisibility(View.VISIBLE);
				} else {
					iv_delete.setVisibility(View.GONE);
				}
				iv_delete.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						deletePhoto(bean.id, position);
					}
				});
			} else {
				iv_photo.setImageResource(R.drawable.add_pic);
			}
			return convertView;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		// Only the add cell opens the menu; taps on photo cells do nothing.
		if (null == list || position == list.size()) {
			dialog.show();
		}
	}

	private void initBottomMenuDialog() {
		dialog = new BottomDialog(TourPhotosActivity.this);
		dialog.addItem("相机拍摄", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				// Each option dismisses the menu first and then hands the TakePhoto instance to
				// CustomHelper; the result arrives later in takeSuccess, takeFail or takeCancel.
				CustomHelper.getInstance().onClick(getTakePhoto(), false);
			}
		});
		dialog.addItem("本地相册选取", new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
				CustomHelper.getInstance().onClickFromSelect(getTakePhoto(), false);
			}
		});
	}
}
