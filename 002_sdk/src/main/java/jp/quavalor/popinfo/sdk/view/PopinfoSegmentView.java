package jp.quavalor.popinfo.sdk.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

import jp.quavalor.popinfo.sdk.data.PopinfoSegmentModel;

/**
 * セグメントの値を並べるビューです。値の行が押されると、その値を OnValueClickListener に渡します。
 */
public class PopinfoSegmentView extends LinearLayout {

	/**
	 * セグメントの値が押されたときに呼ばれます。
	 */
	public interface OnValueClickListener {
		void onValueClick(PopinfoSegmentModel.Segment segment);
	}

	private OnValueClickListener onValueClickListener;

	public PopinfoSegmentView(final Context context, final AttributeSet attrs) {
		super(context, attrs);
	}

	public void setOnValueClickListener(final OnValueClickListener listener) {
		onValueClickListener = listener;
	}

	/**
	 * 値の行 clicked が押されたときの処理です。リスナーがあれば segment を渡します。
	 */
	public static void a(final PopinfoSegmentView view, final PopinfoSegmentModel.Segment segment, final View clicked) {
		if (view.onValueClickListener != null) {
			view.onValueClickListener.onValueClick(segment);
		}
	}
}
