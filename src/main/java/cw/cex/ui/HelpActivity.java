/*
 * Shows the app's help pages, stored as HTML on internal storage, in a WebView and chooses the
 * page language from a saved preference or else the device locale. On first use, when the
 * extracted pages are not on disk yet, a worker thread copies a zip from the raw resources into
 * the app-private CWCEX directory and unpacks it while a spinner shows. Only after that does the
 * main thread load the page. The page's JavaScript can then call back for a list of custom module
 * names and for the anchor passed in the launching intent.
 */
package cw.cex.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.Window;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.pelberix.cex.module.R;

import cw.cex.ui.ModuleManager.Analysis;
import cw.cex.ui.ModuleManager.ModuleInfo;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.List;
import java.util.Locale;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

@SuppressLint("SetJavaScriptEnabled")
public class HelpActivity extends Activity{
	/**
	 * Page file names inside the HTML_FLODERNAME folder, one per supported language; ZH_PATH also
	 * serves as the marker that extraction has already happened.
	 */
	public static final String ZH_PATH = "cex_help.html";
	public static final String EN_PATH = "cex_help_en.html";
	public static final String HU_PATH = "cex_help_hu.html";
	public static final String RU_PATH = "cex_help_ru.html";
	public static final String CWCEX_NAME = "CWCEX";
	public static final String HTML_FLODERNAME = "cex_help";
	public static boolean flag = false;
	
	ImageButton btnBack;
	WebView webView = null;
	/**
	 * Absolute path of the app-private CWCEX directory, set in onCreate. It is the root for the
	 * zip copy, for extraction and for the link prefix that shouldOverrideUrlLoading keeps inside
	 * the WebView.
	 */
	String filepath;
	String htmlUrl;
	ProgressDialog mDialog;
	ProgressBar mProBar;

	/**
	 * Handed to the page by getArgsTarget; stays empty when the intent carries no anchor.
	 */
	private String anchorPoint = "";
	
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.cex_help);

		String anchor = getIntent().getStringExtra("anchor");
		anchorPoint = "";
		if (anchor != null && !"".equals(anchor)){
			// Drops the first character, so "#faq" becomes "faq".
			anchorPoint = anchor.substring(1);	
		}

		filepath = getDir(CWCEX_NAME, Context.MODE_PRIVATE).getAbsolutePath();
		
		String name = getPackageName()+"_preferences";
		SharedPreferences mySharedPreferences = getSharedPreferences(name, Activity.MODE_PRIVATE );
		// An empty default matches none of the three preference values and so falls through to the
		// device locale.
		String mlanguage = mySharedPreferences.getString("choose_language", "");
		String languageToLoad;
		if(mlanguage.equals("language_chinese")){
			languageToLoad = "zh";
		}else if(mlanguage.equals("language_english")){
			languageToLoad = "en";
		}
		else if(mlanguage.equals("language_magyar")){
			languageToLoad = "hu";
		}else{
			// The device language is used when the preference is unset or holds another value, so
			// "ru" can only be reached this way.
			languageToLoad = Locale.getDefault().getLanguage();
		}
		
		// Any language without its own page, for example "de", gets the English page.
		if(languageToLoad.equals("zh")){
			htmlUrl = "file://" + filepath + "/" + HTML_FLODERNAME + "/" +ZH_PATH;
		}else if(languageToLoad.equals("hu")){
			htmlUrl = "file://" + filepath + "/" + HTML_FLODERNAME + "/" +HU_PATH;
		}else if(languageToLoad.equals("ru")){
			htmlUrl = "file://" + filepath + "/" + HTML_FLODERNAME + "/" +RU_PATH;
		}else if(languageToLoad.equals("en")){
			htmlUrl = "file://" + filepath + "/" + HTML_FLODERNAME + "/" +EN_PATH;

		}else{
			htmlUrl = "file://" + filepath + "/" + HTML_FLODERNAME + "/" +EN_PATH;
		}
		
		mProBar = (ProgressBar)findViewById(R.id.webViewProgerssBar);
		webView = (WebView) findViewById(R.id.cex_help_webView);
		webView.getSettings().setJavaScriptEnabled(true);
		// The page's script reaches this activity's @JavascriptInterface methods under the name
		// "android": getArgs and getArgsTarget. Only the help's own pages load in this WebView.
		webView.addJavascriptInterface(this, "android");
		
		// Only the Chinese page is checked; its presence is taken as the sign that the archive was
		// already unpacked.
		File html = new File(filepath + "/" + HTML_FLODERNAME + "/" + ZH_PATH);
		if (!html.exists()){
			waitingDialog();
		} else {
			loadWebView();
		}
		// init runs at once, even while extraction is still going, so the back button works during
		// the wait.
		init();
	}
	
	public void init(){
		TextView title = (TextView)this.findViewById(R.id.TextTitle);
		title.setText(getResources().getString(R.string.cex_help));
		
		ImageButton btnHome = (ImageButton)findViewById(R.id.btnHome);
		btnHome.setVisibility(View.INVISIBLE);
		
		btnBack = (ImageButton)findViewById(R.id.btnBack);
		btnBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				webView = null;
				finish();
			}
		});	
	}
	
	public void createfile(){
		
		// mkdir creates only the last level; its parent already exists because getDir creates it.
		File htmlFile = new File(filepath + "/" + HTML_FLODERNAME);
		htmlFile.mkdir();
		InputStream inputfile = null;
		
		String zipName = "cex_help.zip";
		String outFileName = filepath + "/" + HTML_FLODERNAME + "/" +zipName; 
        OutputStream output = null; 
        try {  
        	output = new FileOutputStream(outFileName);  
            if (null != output) {
            	inputfile = getResources().openRawResource(R.raw.cex_help);
			}
        	if (null != inputfile) {  
                // Copies the raw resource into the zip file in chunks of up to 1024 bytes until
                // read returns -1.
                byte buffer[] = new byte[1024];  
                int length = buffer.length;   
                while (-1 != length) {  
                	length = inputfile.read(buffer, 0, length);  
                	if (-1 == length) {  
                		break;  
                	}  
                	output.write(buffer, 0, length);  
                }  

                output.close();  
                inputfile.close();
                if (null != inputfile) {  
                	// The zip sits inside the cex_help folder, but entries are unpacked relative
                	// to the CWCEX root, so the entry paths inside the archive decide where the
                	// pages land.
                	unzipFile(filepath + "/",outFileName);  
                }  
            }  
           } catch (Exception e) {  
            e.printStackTrace();  
           }  
	} 
	
	/**
	 * Each entry has its own try, so a failed entry is only logged and the loop moves on to the
	 * next one; the outer catch handles errors in opening or reading the stream itself.
	 */
	public void unzipFile(String targetPath,String zipFilePath) { 
		try {
			File file = new File(zipFilePath);
			InputStream is = new FileInputStream(file);
			ZipInputStream zis = new ZipInputStream(is);

			ZipEntry entry;
			System.out.println("开始解压:" + file.getName() + "...");

			while ((entry = zis.getNextEntry()) != null) {
				String zipPath = entry.getName();
				try {
					if (entry.isDirectory()) {
						File zipFolder = new File(targetPath +File.separator+ zipPath);
						if (!zipFolder.exists()) {
							zipFolder.mkdirs();
						}
					} else {

						File file2 = new File(targetPath +File.separator+ zipPath);
						// Missing parent folders are created here, so a file entry works even when
						// the archive has no folder entry for it or lists that entry later.
						if (!file2.exists()) {
							File pathDir = file2.getParentFile();
							pathDir.mkdirs();
							file2.createNewFile();
						}

						FileOutputStream fos = new FileOutputStream(file2);
						try {
							int bread;
							// Copies one byte at a time; read returns -1 at the end of the current
							// entry, not at the end of the archive.
							while ((bread = zis.read()) != -1) {
								fos.write(bread);
							}
						} finally {
							fos.close();
						}
					}
					System.out.println("成功解压:" + zipPath);
					deleteFile(file);
				} catch (Exception e) {
					System.out.println("解压" + zipPath + "失败");
				}
			}

			zis.close();
			is.close();
			System.out.println("解压结束");
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	/**
	 * Deletes recursively, children first, because File.delete does not remove a directory that
	 * still has contents.
	 */
	public void deleteFile(File file){
		if (file.exists()){
			if (file.isFile()){
				file.delete();
			}
			else if (file.isDirectory()){
				File[] files = file.listFiles();
				for (int i=0;i<files.length;i++){
					deleteFile(files[i]);
				}
			}
			file.delete();
		}
		
	}
	
	public void waitingDialog(){
		// The spinner is shown on the main thread before the worker starts, so it covers the whole
		// copy and unzip.
		mDialog = new ProgressDialog(HelpActivity.this); 
		mDialog.setMessage(getString(R.string.waiting_ing)); 
		mDialog.setProgressStyle(ProgressDialog.STYLE_SPINNER);
		mDialog.show();
		
		Handler mHandler = new Handler();
		new Thread(new Runnable() {
			
			public void run() {
				createfile();
				// The Handler was created on the main thread, so loadWebView and the dialog cancel
				// run there and not on the worker thread. The back button clears webView, and then
				// no page is loaded.
				mHandler.post(new Runnable() {
					
					public void run() {
						if (webView != null) {
							loadWebView();
						}
						if (mDialog != null && mDialog.isShowing()){
							mDialog.cancel();
							mDialog = null;
						}
					}
				});
			}
		}).start();
		
	}
	
	@Override
	protected void onStop() {
		// Cancels the dialog so it does not outlive the window. Setting mDialog to null makes the
		// worker's posted callback skip its own cancel.
		if (mDialog != null && mDialog.isShowing()){
			mDialog.cancel();
			mDialog = null;
		}
		super.onStop();
	}
	
	@Override
	protected void onDestroy() {
		if (mDialog != null && mDialog.isShowing()){
			mDialog.cancel();
			mDialog = null;
		}
		super.onDestroy();
	}
	
	@Override
	protected void onPause() {
		super.onPause();
	}
	
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back cancels any open dialog and finishes the activity; the event is still passed on to
		// super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (mDialog != null && mDialog.isShowing()){
				mDialog.cancel();
				mDialog = null;
			}
			finish();

		}
		return super.onKeyDown(keyCode, event);
	}
	
	private void loadWebView() {
		webView.setWebChromeClient(new WebChromeClient() {

            @Override

            public void onProgressChanged(WebView view, int progress) {
                    // The bar is made visible on every progress update and hidden once loading
                    // reaches 100.
                    mProBar.setVisibility(View.VISIBLE);
                    mProBar.setProgress(progress);
                    if (progress == 100) {
                            mProBar.setVisibility(View.GONE);
                    }
            }
		});
		
		webView.setWebViewClient(new WebViewClient() {
			// A new client is set on each loadWebView call, so the single retry is counted per
			// client.
			private boolean reloaded = false;

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				Log.i("lxh", "setWebViewClient.shouldOverrideUrlLoading url = " + url);
				// A link to another help page opens inside this WebView; any other link goes to
				// the browser, so no outside page reaches the "android" interface.
				if (url.startsWith("file://" + filepath + "/" + HTML_FLODERNAME + "/")) {
					view.loadUrl(url);
				} else {
					startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
				}
				return true;
			}
	
			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				Log.i("lxh", "setWebViewClient.onReceivedError");
				// The URL is requested once more after the first error only; a page that fails
				// again shows the WebView's error page.
				if (!reloaded) {
					reloaded = true;
					view.loadUrl(failingUrl);
				}
			}
			@Override
			public void onPageFinished(WebView view, String url) {
				Log.i("lxh", "webViewClient.onPageFinished " + url );	
				super.onPageFinished(view, url);
			}
			
			@Override  
	         public void onPageStarted(WebView view, String url, Bitmap favicon) {  
	                Log.i("lxh", "webViewClient.onPageStarted " + url);  
	                super.onPageStarted(view, url, favicon);  
	        }  
		});
		
		webView.loadUrl(htmlUrl);
		Log.i("lxh", htmlUrl + " ; loadWebView end." );
	}
	
	@JavascriptInterface
	public String getArgs() {
		String bufStr = "";
		Analysis as = new Analysis();
		List<ModuleInfo> customlist = as.getCustomModuleXml(this);//自定义的模块列表
		if (customlist != null && customlist.size() != 0){
			for (ModuleInfo info : customlist){
				if (info.getId() == 0){
					// For a name with no dot, lastIndexOf returns -1, so the substring starts at 0
					// and the whole name is kept.
					bufStr += info.getName().substring(info.getName().lastIndexOf(".") + 1,info.getName().length()) + ";";
				}
				
			}
		}
		Log.i("lxh", "getArgs : " + bufStr);
		if (!"".equals(bufStr)){
			// Removes the trailing ';' left by the last item; it is skipped when nothing was
			// added.
			bufStr = bufStr.substring(0,bufStr.length() - 1);
		}
		return bufStr;
	}
	
	@JavascriptInterface
	public String getArgsTarget() {
		Log.i("lxh", "getArgsTarget : " + anchorPoint);
		return anchorPoint;//传递到html中去的字符串
	}

}
