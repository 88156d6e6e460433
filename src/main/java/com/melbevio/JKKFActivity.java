package com.melbevio;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.chinahotline.api.VoipPreferences;
import com.chinahotline.bean.MemberBean;
import com.chinahotline.core.ChinahotlineCore;
import com.chinahotline.core.ChinahotlineCoreException;
import com.chinahotline.core.PayloadType;
import com.chinahotline.db.ImDBManager;
import com.chinahotline.global.ChlPreference;
import com.chinahotline.im.ImManager;
import com.chinahotline.mediastream.Log;
import com.lanrator.im.listener.MyInvitationListener;
import com.lanrator.im.listener.MyMessageListener;
import com.lanrator.im.listener.MyParticipantStatusListener;
import com.melbevio.chat.ChatActivity;
import com.melbevio.chat.ImLoginThread;
import com.melbevio.chat.VoipManager;
import com.melbevio.listener.VoipSimpleListener;
import com.melbevio.model.MainModel;
import com.melbevio.model.events.EventCSStaff;
import com.melbevio.model.events.EventLoginAccount;
import com.melbevio.model.events.EventLoginFail;
import com.melbevio.service.VoipService;
import com.melbevio.util.SharedPreferencesUtil;
import com.melbevio.vo.CSStaff;
import com.melbevio.vo.IMUser;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.Subscribe;

/**
 * Lists customer-service staff. The flow is: the account event starts the VoIP service, "init_ok"
 * leads to initChat or loginVOIP, and RegistrationOk arrives as LOGIN_OK, which leads to initChat
 * and startIm.
 */
public class JKKFActivity extends BaseActivity implements VoipSimpleListener.VoipOnRegistrationStateChangedListener {
    public static String TAG = JKKFActivity.class.getSimpleName();

    private static final int LOGIN_OK = 100;
    private static final int LOGIN_FAILED = 101;

    private static final String VOIP_PASSWORD = "VOIP_PASSWORD_PLACEHOLDER";

    /**
     * Set only at the end of init and cleared in onDestroy, so it is null outside that window.
     */
    public static JKKFActivity instance;

    private ImManager imManager;
    private ImDBManager dbManager;

    public MyMessageListener messageListener;
    public MyInvitationListener invitationListener;
    public MyParticipantStatusListener participant;

    private ListView lv_service_staffs;
    private ServiceStaffAdapter mAdatper;
    private MyHandler handler;
    private ChlPreference chl_pref;
    private VoipPreferences mPref = null;
    private View waiting_container;
    private View listContainer;
    private TextView tv_waiting_msg;
    private List<MemberBean> memberList;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_jkkf);
        init();
    }

    private void init() {
        // The staff list arrives later as EventCSStaff; the account query at the end of init
        // answers with EventLoginAccount or EventLoginFail.
        MainModel.getInstance().queryCSStaffAndImNumber();

        TextView tv_title = (TextView) findViewById(R.id.tv_title);
        tv_title.setText(R.string.app_name);
        View btn_return = findViewById(R.id.btn_return);
        btn_return.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        handler = new MyHandler();
        chl_pref = new ChlPreference(this);
        memberList = new ArrayList<MemberBean>();

        receiver = new MyReceiver();
        participant = new MyParticipantStatusListener();
        messageListener = new MyMessageListener(this);
        invitationListener = new MyInvitationListener(this);
        imManager = ImManager.instance(getApplicationContext());
        dbManager = ImDBManager.instance(getApplicationContext());

        lv_service_staffs = (ListView) findViewById(R.id.lv_service_staffs);
        mAdatper = new ServiceStaffAdapter(this);
        lv_service_staffs.setAdapter(mAdatper);
        lv_service_staffs.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                jumpToChat(position);
            }

        });
        listContainer = findViewById(R.id.listContainer);
        waiting_container = findViewById(R.id.waiting_container);
        tv_waiting_msg = (TextView) findViewById(R.id.tv_waiting_msg);
        tv_waiting_msg.setText(R.string.msg_login_ing);


        // Receivers must be registered before getCurrentAccount below, because its event leads to
        // the "init_ok" broadcast that initReceiver waits for.
        registerReceiver();
        instance = this;

        MainModel.getInstance().getCurrentAccount();
    }

    private void initVOIPServer() {
        // With the service already running, "init_ok" is broadcast locally. isInited is true only
        // if an account is already present, which skips loginVOIP.
        if (VoipService.isReady()) {
            if (VoipService.mPref.getAccountCount() > 0) {
                // already registered
                isInited = true;
            }
            // the running service sends no "init_ok" again
            sendBroadcast(new Intent("init_ok"));
        } else {
            isInited = false;
            // From here on, the flow waits for "init_ok" or "init_failed" on initReceiver.
            startService(new Intent(this, VoipService.class));
        }
    }

    /**
     * Chooses, in initReceiver, between going straight to initChat and calling loginVOIP first.
     */
    private boolean isInited = false;


    private void jumpToChat(int position) {
        // Position indexes the adapter list, where the CHAT_ZB entry sits first once staff are
        // loaded.
        CSStaff customerVo = (CSStaff) mAdatper.getItem(position);
        if (customerVo.chatType == CSStaff.CHAT_ZB) {
            String voipNumber = customerVo.im_number;
            Log.d("Chat", "jumpToChat::voipNumber=" + voipNumber);
            // im_number is passed as both the number to dial and the name to show.
            VoipManager.getInstance().newOutgoingCall(voipNumber, voipNumber);
        } else {
            Intent intent = new Intent(this, ChatActivity.class);
            intent.putExtra("account", customerVo);
            startActivity(intent);
        }
    }

    private IMUser userInfo = null;

    @Subscribe
    public void onEvent(EventLoginAccount event) {
        // initReceiver's loginVOIP branch reads userInfo, so userInfo must be set before that
        // broadcast is handled.
        initVOIPServer();

        Log.d(TAG, "onEvent:::EventLoginAccount::");
        userInfo = event.userInfo;
        SharedPreferencesUtil.saveLoginUser(userInfo);
        Log.d(TAG, "onEvent:::EventLoginAccount::IM=" + userInfo.IM);
        tv_waiting_msg.setText(R.string.msg_initing);
        // The IM number serves as both account and password here and in loginVOIP.
        chl_pref.setAccount(userInfo.IM);
        chl_pref.setServerIp(getString(R.string.im_server_host));
        chl_pref.setPassword(userInfo.IM);
        chl_pref.setServerPort(getString(R.string.voip_server_port));
    }

    @Subscribe
    public void onEvent(EventLoginFail event) {
        Log.d(TAG, "onEvent:::EventLoginFail::message=" + event.message + ",code=" + event.code);
        tv_waiting_msg.setText(R.string.msg_login_failed);
        tv_waiting_msg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MainModel.getInstance().getCurrentAccount();
            }
        });
        // Code 400 also logs out every account; every failure then finishes the activity.
        if (event.code == 400) {
            Log.d(TAG, "onEvent:::EventLoginFail::logout all");
            MainModel.getInstance().logoutAll();
        }
        Toast.makeText(this, R.string.msg_noaccount_failed, Toast.LENGTH_SHORT).show();
        finish();
    }

    @Subscribe
    public void onEvent(EventCSStaff event) {
        Log.d(TAG, "onEvent:::EventCSStaff");
        if (mAdatper != null) {
            // live-broadcast entry, pinned to the top of the list
            CSStaff zhiboStaff = new CSStaff();
            zhiboStaff.im_number = "80001";
            zhiboStaff.chatType = CSStaff.CHAT_ZB;
            zhiboStaff.status = 1;
            // With a null list, no CHAT_ZB entry is added and the adapter keeps its items. For an
            // empty list, add and add(0) both put the entry at index 0.
            if (event.csStaffs != null) {
                if (event.csStaffs.size() > 0) {
                    event.csStaffs.add(0, zhiboStaff);
                } else {
                    event.csStaffs.add(zhiboStaff);
                }
            }
            // The adapter only merges status once it holds items, so the CHAT_ZB entry is inserted
            // on the first non-empty load only.
            mAdatper.setData(event.csStaffs);
        }
    }


    private boolean imStarted = false;
    private MyReceiver receiver;

    private void startIm(String account) {
        // Set before the login thread starts, so later calls through initChat do nothing; it is
        // never reset.
        if (!imStarted) {
            imStarted = true;

            Log.d(TAG, "startIm:::account=" + account);

            String imServer = this.getString(R.string.im_server_host);
            imManager = ImManager.instance(this.getApplicationContext());

            // 登录
            ImLoginThread thread = new ImLoginThread(this, imServer, account);
            thread.start();


            // A fixed 1000 ms delay, not tied to the login thread finishing.
            new Handler().postDelayed(new Runnable() {
                public void run() {
                    initStaffMember();
                }
            }, 1000);
        }
    }

    private void initStaffMember() {
        // The staff string is split on "|", e.g. "101|102" gives two numbers.
        String[] imNumbers = CSStaff.csStaffs == null ? null : CSStaff.csStaffs.split("\\|");
        if (imNumbers == null) {
            return;
        }
        CSStaff memStaff = null;
        for (String imNumber : imNumbers) {
            boolean imSaved = SharedPreferencesUtil.getIMDBStatus(imNumber);
            // The flag is set only after a successful save, so a number whose save threw is tried
            // again on the next run.
            if (!imSaved) {
                memStaff = new CSStaff();
                memStaff.im_number = imNumber;

                MemberBean member = new MemberBean();
                member.setExtension(imNumber);
                member.setImNumber(imNumber);
                member.setRealName(memStaff.getAccountName());
                member.setUserJid(ImManager.getUserJidByUser(imNumber));
                member.setUnRead("0");
                Log.d("initStaffMember", "im_number=" + member.getImNumber() + ",UserJid=" + member.getUserJid() + ",realName=" + member.getRealName());
                try {
                    dbManager.saveMember(member);
                    SharedPreferencesUtil.saveIMToDB(imNumber, true);
                } catch (Exception e) {
                    Log.e("saveError", e.getMessage());
                    e.printStackTrace();
                }
            }
        }
        try {
            dbManager = ImDBManager.instance(this.getApplicationContext());

            getMemberList();

        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Runs from onResume, "update_chat_list" and initStaffMember. It does nothing until an account
     * is stored.
     */
    private void getMemberList() {
        if (chl_pref.getAccount() == null) {
            return;
        }
        if (memberList.size() > 0) {
            memberList.clear();
        }
        // Reloaded in full from the database on each call.
        memberList.addAll(dbManager.getMemberList());
        List<CSStaff> infoItems = new ArrayList<CSStaff>();
        for (MemberBean memberBean : memberList) {
            CSStaff staff = new CSStaff();
            staff.im_number = memberBean.getImNumber();
            String unread = memberBean.getUnRead();
            // Null or empty unread counts as 0; other non-numeric text throws
            // NumberFormatException.
            staff.unread = (unread != null && unread.length() > 0) ? Integer.parseInt(memberBean.getUnRead()) : 0;
            infoItems.add(staff);
        }

        if (mAdatper != null) {
            // Only adapter items with a matching im_number get their count.
            mAdatper.updateUnRead(infoItems);
        }
    }

    private void initChat() {

        waiting_container.setVisibility(View.GONE);

        // Only the first call sets up codecs and starts IM; later calls just hide the waiting
        // view.
        if (!imStarted) {
            initConfig();
            startIm(chl_pref.getAccount());
        }
    }

    private void initConfig() {
        final VoipManager vm = VoipManager.getInstance();
        vm.changeStatusToOnline();

        initAduioCodecs();
        initVideoCodecs();

        // Null when the service has not set up its preferences; then expiry and video settings are
        // skipped.
        mPref = VoipService.mPref;
        if (mPref != null) {
            int accountIndex = mPref.getDefaultAccountIndex();
            Log.d("123", "accountIndex=" + accountIndex);
            // Expiry is passed as the string "120" for the default account.
            mPref.setExpires(accountIndex, "120");
            mPref.enableVideo(true);
            mPref.setInitiateVideoCall(true);
            mPref.setFrontCamAsDefault(true);
            mPref.setAutomaticallyAcceptVideoRequests(true);

        } else {
            Log.d(TAG, "mPref is null");
        }
    }

    private void initVideoCodecs() {
        ChinahotlineCore chlCore = VoipManager.getLcIfManagerNotDestroyedOrNull();
        // Only H264 stays enabled for video. A failing codec is logged and the loop continues.
        for (PayloadType pt : chlCore.getVideoCodecs()) {
            try {
                if (pt.getMime().equals("H264")) {
                    chlCore.enablePayloadType(pt, true);
                } else {
                    chlCore.enablePayloadType(pt, false);
                }
            } catch (ChinahotlineCoreException e) {
                e.printStackTrace();
            }
        }
    }

    private void initAduioCodecs() {
        ChinahotlineCore chlCore = VoipManager.getLcIfManagerNotDestroyedOrNull();
        // G729, PCMU and PCMA stay enabled; every other audio codec is disabled.
        for (PayloadType pt : chlCore.getAudioCodecs()) {
            try {
                if (pt.getMime().equals("G729")) {
                    chlCore.enablePayloadType(pt, true);
                } else if (pt.getMime().equals("PCMU")) {
                    chlCore.enablePayloadType(pt, true);
                } else if (pt.getMime().equals("PCMA")) {
                    chlCore.enablePayloadType(pt, true);
                } else {
                    chlCore.enablePayloadType(pt, false);
                }
            } catch (ChinahotlineCoreException e) {
                e.printStackTrace();
            }
        }
    }

    private class MyReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if ("update_chat_list".equals(action)) {
                getMemberList();
            }
        }
    }

    private void registerReceiver() {
        IntentFilter filter = new IntentFilter();
        filter.addAction("update_chat_list");
        registerReceiver(receiver, filter);
        // "init_ok" and "init_failed" both go to initReceiver.
        registerReceiver(initReceiver, new IntentFilter("init_ok"));
        registerReceiver(initReceiver, new IntentFilter("init_failed"));
    }

    private void loginVOIP(String account) {
        String serverIp = getString(R.string.im_server_host);
        String viopPort = getString(R.string.voip_server_port);
        try {
            VoipManager.getInstance().login(account, account, serverIp, Integer.valueOf(viopPort));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private BroadcastReceiver initReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            if (action.equals("init_ok")) {
                // Removing first keeps the listener registered once even if "init_ok" arrives
                // again.
                VoipManager.removeListener(JKKFActivity.this);
                VoipManager.addListener(JKKFActivity.this);
                if (isInited) {
                    initChat();
                } else {
                    loginVOIP(userInfo.IM);
                }
            } else if (action.equals("init_failed")) {
                AlertDialog dialog = new AlertDialog.Builder(JKKFActivity.this).setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Confirming ends the whole process.
                        System.exit(0);
                    }
                }).setTitle("授权失败").setMessage("请重新授权！").create();
                dialog.show();
            }
        }
    };

    @SuppressLint("HandlerLeak")
    private class MyHandler extends Handler {

        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case LOGIN_OK:
                    waiting_container.setVisibility(View.GONE);
                    listContainer.setVisibility(View.VISIBLE);
                    // A later RegistrationOk only re-shows the list, because imStarted blocks a
                    // second start.
                    initChat();
                    break;
                case LOGIN_FAILED:
                    waiting_container.setVisibility(View.GONE);
                    tv_waiting_msg.setText(R.string.msg_login_failed);
                    break;
            }
        }

    }

    @Override
    protected void onResume() {
        super.onResume();
        getMemberList();
    }

    @Override
    protected void onDestroy() {
        Log.d("JKKFActivity", "logout::onDestroy:::1");
        // Both logouts run before the receivers are unregistered; VoIP logout errors are swallowed
        // so the cleanup below still runs.
        MainModel.getInstance().logout();
        try {
            VoipManager.getInstance().logout();
        } catch (Exception e) {
            e.printStackTrace();
        }

        Log.d("JKKFActivity", "logout::onDestroy:::2");
        super.onDestroy();
        if (initReceiver != null) {
            unregisterReceiver(initReceiver);
        }
        // Removed before handler is nulled, because onRegistrationStateChanged posts through
        // handler.
        VoipManager.removeListener(this);
        handler = null;
        instance = null;
        if (receiver != null) {
            unregisterReceiver(receiver);
        }

        if (imManager != null) {
            try {
                if (imManager.isImLogined()) {
                    imManager.unRegistration(
                            messageListener, invitationListener);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

    }

    @Override
    public void onRegistrationStateChanged(
            ChinahotlineCore.RegistrationState state) {
        Log.i("onRegistrationStateChanged-state: " + state.toString());
        if (state == ChinahotlineCore.RegistrationState.RegistrationOk) {
            // Posted through handler so the view changes run on the thread that created it in
            // init.
            handler.sendEmptyMessage(LOGIN_OK);
        } else if (state == ChinahotlineCore.RegistrationState.RegistrationFailed) {
            handler.sendEmptyMessage(LOGIN_FAILED);
        }
    }
}
