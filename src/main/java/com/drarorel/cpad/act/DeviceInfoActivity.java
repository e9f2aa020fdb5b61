/*
 * Shows the default display's metrics, each as one labelled line of text: density, pixel width and
 * height, scaled density, and x and y dpi. The values are read once in onCreate, so they describe
 * the screen as it was at creation.
 */
package com.drarorel.cpad.act;

import android.os.Bundle;
import android.util.DisplayMetrics;
import android.widget.TextView;

import com.drarorel.cpad.R;

/**
 * 实体屏幕参数信息
 *
 */
public class DeviceInfoActivity extends BaseActivity {
	
	private DisplayMetrics metrics;
	
	private TextView tv_device_density;
	private TextView tv_device_width;
	private TextView tv_device_height;
	private TextView tv_device_scaledDensity;
	private TextView tv_device_xdpi;
	private TextView tv_device_ydpi;

	/* ***********************************************************************************************
	 * Lifecycle
	 * **********************************************************************************************/
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.act_normal_device_info);
		init();
	}
	
	/* ***********************************************************************************************
	 * Private method
	 * **********************************************************************************************/
	
	private void init() {
		initData();
		initView();
		bindData();
	}
	
	private void initData() {
		metrics = new DisplayMetrics();
		// Fills metrics from the window manager's default display; widthPixels and heightPixels
		// are in pixels.
		getWindowManager().getDefaultDisplay().getMetrics(metrics);
	}

	private void initView() {
		tv_device_density = (TextView) findViewById(R.id.tv_device_density);
		tv_device_width = (TextView) findViewById(R.id.tv_device_width);
		tv_device_height = (TextView) findViewById(R.id.tv_device_height);
		tv_device_scaledDensity = (TextView) findViewById(R.id.tv_device_scaledDensity);
		tv_device_xdpi = (TextView) findViewById(R.id.tv_device_xdpi);
		tv_device_ydpi = (TextView) findViewById(R.id.tv_device_ydpi);
	}

	private void bindData() {
		// density is the dp-to-pixel scale; for example, 1.5 means one dp is drawn as 1.5 px.
		// scaledDensity also includes the user's font size setting.
		tv_device_density.setText("Device.density = " + metrics.density);
		tv_device_width.setText("Device.width = " + metrics.widthPixels);
		tv_device_height.setText("Device.height = " + metrics.heightPixels);
		tv_device_scaledDensity.setText("Device.scaledDensity = " + metrics.scaledDensity);
		tv_device_xdpi.setText("Device.xdpi = " + metrics.xdpi);
		tv_device_ydpi.setText("Device.ydpi = " + metrics.ydpi);
	}
	
}
