/*
 * Builds the account page: a grouped list of menu rows whose clicks open other activities, start
 * an external chat, or log out, plus a login button that switches the host's pager. Login state is
 * read in onCreateView from whether classTools.existsFile finds showweburl.txt. That state sets
 * the button text and decides whether a logout row is added at all. onCreate must run first so
 * classTools exists, and InitEvent needs login_button already looked up. Logging out deletes three
 * files through classTools and updates the shown row and button in place instead of rebuilding the
 * list.
 */
package com.example.xcxyewu;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.viewpager.widget.ViewPager;

import com.qmuiteam.qmui.widget.dialog.QMUIDialog;
import com.qmuiteam.qmui.widget.dialog.QMUIDialogAction;
import com.qmuiteam.qmui.widget.grouplist.QMUICommonListItemView;
import com.qmuiteam.qmui.widget.grouplist.QMUIGroupListView;

import java.util.List;

public class fragment_page4 extends Fragment  {
    /**
     * Shared between onCreateView, InitEvent and the logout dialog, which resets its text after a
     * successful logout.
     */
    private Button login_button;
    /**
     * Created in onCreate and used for every login file check and deletion in this fragment.
     */
    public Class_tools classTools;

    public static fragment_page2 newInstance()
    {
        return new fragment_page2();
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        // Created here, before any view is built, so the file checks in onCreateView and the
        // logout action all have an instance to use.
        classTools=new Class_tools();

    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState)
    {
        // Inflated without attaching to the container; the fragment manager attaches the returned
        // view itself.
        View view = inflater.inflate(R.layout.fragment_page4, container, false);
        QMUIGroupListView mGroupListView=view.findViewById(R.id.groupListView);
        login_button = view.findViewById(R.id.login_buttonp4);

        // InitEvent reads login_button, so the findViewById above must run before this call.
        InitEvent();

        // Rows are only created here and appear once added to a section below; each row's label is
        // also the text the click listener checks to choose an action.
        QMUICommonListItemView myAssistant = mGroupListView.createItemView("我的专属助理");
        myAssistant.setOrientation(QMUICommonListItemView.VERTICAL);

        QMUICommonListItemView manageGoods = mGroupListView.createItemView("小程序商品管理");
        manageGoods.setOrientation(QMUICommonListItemView.VERTICAL);


        QMUICommonListItemView openminiApp= mGroupListView.createItemView("开通小程序");
        openminiApp.setOrientation(QMUICommonListItemView.VERTICAL);


        QMUICommonListItemView openWeChat= mGroupListView.createItemView("开通公众号");
        openWeChat.setOrientation(QMUICommonListItemView.VERTICAL);



        QMUICommonListItemView contactUs = mGroupListView.createItemView("联系我们");
        contactUs.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        contactUs.setOrientation(QMUICommonListItemView.VERTICAL);

        contactUs.setImageDrawable(getResources().getDrawable(R.mipmap.customer_servise));


        QMUICommonListItemView privacyPolicy = mGroupListView.createItemView("隐私政策");
        privacyPolicy.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        privacyPolicy.setOrientation(QMUICommonListItemView.VERTICAL);
        privacyPolicy.setImageDrawable(getResources().getDrawable(R.mipmap.privacy));


        QMUICommonListItemView serviceAgreement = mGroupListView.createItemView("服务协议");
        serviceAgreement.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        serviceAgreement.setOrientation(QMUICommonListItemView.VERTICAL);
        serviceAgreement.setImageDrawable(getResources().getDrawable(R.mipmap.privacy));


        QMUICommonListItemView feedback = mGroupListView.createItemView("反馈");
        feedback.setAccessoryType(QMUICommonListItemView.ACCESSORY_TYPE_CHEVRON);
        feedback.setOrientation(QMUICommonListItemView.VERTICAL);
        feedback.setImageDrawable(getResources().getDrawable(R.mipmap.feedback));




        // One listener serves every row: it reads the clicked row's text and runs the branch whose
        // label matches. A click on any view that is not a QMUICommonListItemView does nothing,
        // and since the branches are separate ifs, text matching no label is ignored.
        View.OnClickListener onClickListener = new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                if (v instanceof QMUICommonListItemView)
                {
                    CharSequence text = ((QMUICommonListItemView) v).getText();
                    if (text == "我的专属助理")
                    {
                        Intent intent = new Intent(getActivity(), activity_addwechat.class);
                        startActivity(intent);
                    }
                    if (text == "小程序商品管理")
                    {
                        Intent intent = new Intent(getActivity(), activity_products.class);
                        startActivity(intent);
                    }

                    if (text == "开通小程序")
                    {
                        Intent intent = new Intent(getActivity(), activity_addusers.class);
                        startActivity(intent);
                    }

                    // Opening an official account goes to the same activity as opening a mini
                    // program.
                    if (text == "开通公众号")
                    {
                        Intent intent = new Intent(getActivity(), activity_addusers.class);
                        startActivity(intent);
                    }


                    if (text == "联系我们")
                    {
                        // Contact and feedback both open the same chat link when the package check
                        // passes; otherwise they only show a toast asking the user to install the
                        // chat client.
                        if(isQQClientAvailable(getActivity()))
                        {
                            Intent qqIntent=new Intent(Intent.ACTION_VIEW,                       Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789&version=1"));
                            startActivity(qqIntent);
                        }else{
                            Toast.makeText(getActivity(), "请安装QQ客户端!", Toast.LENGTH_SHORT).show();
                        }

                    }
                    if (text == "隐私政策")
                    {
                        Intent intent = new Intent(getActivity(), activity_private.class);
                        startActivity(intent);
                    }
                    if (text == "服务协议")
                    {
                        Intent intent = new Intent(getActivity(), activity_server.class);
                        startActivity(intent);
                    }

                    if (text == "反馈")
                    {

                        if(isQQClientAvailable(getActivity()))
                        {
                            Intent qqIntent=new Intent(Intent.ACTION_VIEW,                       Uri.parse("mqqwpa://im/chat?chat_type=wpa&uin=123456789&version=1"));
                            startActivity(qqIntent);
                        }else{
                            Toast.makeText(getActivity(), "请安装QQ客户端!", Toast.LENGTH_SHORT).show();
                        }

                    }

                    // This branch is reachable only when the logout row was added, which happens
                    // only if the user was logged in when the view was built.
                    if (text == "退出登录")
                    {

                        // Cancel only dismisses; the confirm action is added at index 0 with the
                        // negative style.
                        QMUIDialog.MessageDialogBuilder builder = new QMUIDialog.MessageDialogBuilder(getActivity());
                        builder.setTitle("退出登录")
                                .setMessage("确定退出登录吗？")
                                .addAction("取消", new QMUIDialogAction.ActionListener() {
                                    @Override
                                    public void onClick(QMUIDialog dialog, int index) {
                                        dialog.dismiss();
                                    }
                                })
                                .addAction(0, "退出", QMUIDialogAction.ACTION_PROP_NEGATIVE, new QMUIDialogAction.ActionListener() {
                                    @Override
                                    public void onClick(QMUIDialog dialog, int index) {
                                        // Logout runs only while the marker file is still present;
                                        // otherwise it just logs and leaves the dialog open.
                                        if(classTools.existsFile(getContext(),"showweburl.txt"))
                                        {
                                            classTools.delfile(getContext(),"showweburl.txt");
                                            classTools.delfile(getContext(),"ticket.txt");
                                            classTools.delfile(getContext(),"df.txt");
                                            // v is the logout row from the outer click, so hiding
                                            // it removes the option without rebuilding the list.
                                            v.setVisibility(View.GONE);
                                            login_button.setText("点击登录");
                                            Log.e("showweburl is :::::","111111");
                                            Toast.makeText(getActivity(), "退出登录成功", Toast.LENGTH_SHORT).show();
                                            dialog.dismiss();
                                        }else{
                                            Log.e("showweburl is :::::","000000");
                                        }


                                    }
                                })
                                .show();

                    }
                }
            }
        };
        // Login state is read once per view creation; after that the label changes only through
        // logout.
        if(classTools.existsFile(getContext(),"showweburl.txt"))
        {
            login_button.setText("已登录");
        }else{
            login_button.setText("点击登录");
        }

        // Sections appear in the order added: service rows, information links, feedback, then the
        // optional logout section.
        QMUIGroupListView.newSection(getContext())
                .addItemView(myAssistant, onClickListener).addItemView(manageGoods, onClickListener).addItemView(openminiApp, onClickListener).addItemView(openWeChat, onClickListener).addTo(mGroupListView);




        QMUIGroupListView.newSection(getContext())
                .addItemView(contactUs, onClickListener).addItemView(privacyPolicy, onClickListener)
                .addItemView(serviceAgreement, onClickListener)
                .addTo(mGroupListView);

        QMUIGroupListView.newSection(getContext())
                .addItemView(feedback, onClickListener)
                .addTo(mGroupListView);

        // Without the marker file no logout row is created, so logged-out users never see it.
        if(classTools.existsFile(getContext(),"showweburl.txt"))
        {
            QMUICommonListItemView quitLogin = mGroupListView.createItemView("退出登录");
            quitLogin.setOrientation(QMUICommonListItemView.VERTICAL);
            quitLogin.setImageDrawable(getResources().getDrawable(R.mipmap.quit));


            quitLogin.setOrientation(QMUICommonListItemView.VERTICAL);
            QMUIGroupListView.newSection(getContext())
                    .addItemView(quitLogin, onClickListener)
                    .addTo(mGroupListView);
        }

        return view;
    }

    /**
     * Makes the login button switch the host activity's pager to item 1. It relies on the host
     * layout containing contentViewPager, as index does, where item 1 is fragment_page1.
     */
    private void InitEvent()
    {
        login_button.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                switch (v.getId()) {
                    case R.id.login_buttonp4:
                        ViewPager viewPager = getActivity().findViewById(R.id.contentViewPager);
                        viewPager.setCurrentItem(1);
                        break;

                }
            }
        });
    }

    /*
    判断qq是否可用
     */
    public static boolean isQQClientAvailable(Context context) {
        // Scans every installed package for one exact package name and returns true on the first
        // match; a null list or no match gives false.
        final PackageManager packageManager = context.getPackageManager();
        List<PackageInfo> pinfo = packageManager.getInstalledPackages(0);
        if (pinfo != null) {
            for (int i = 0; i < pinfo.size(); i++) {
                String pn = pinfo.get(i).packageName;
                if (pn.equals("com.tencent.mobileqq")) {
                    return true;
                }
            }
        }
        return false;
    }

    public static fragment_page4 newInstance(String param1, String param2) {
        return null;
    }
}
