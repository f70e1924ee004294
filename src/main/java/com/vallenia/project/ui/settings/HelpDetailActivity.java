package com.vallenia.project.ui.settings;

import com.vallenia.project.ui.web.WebViewActivity;

/**
 * 帮助中心详细内容页
 * 
 */
public class HelpDetailActivity extends WebViewActivity {

}
