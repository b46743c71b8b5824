/*
 * Shows a list of system messages in a RecyclerView under a titled screen. The list holds three
 * fixed in-memory entries, each stamped with the time this activity instance is created. onCreate
 * hands that list to a BaseRecyclerAdapter whose bindItem copies each item's fields into the row's
 * views.
 */
package app.ui.menu;

import android.os.Bundle;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import app.adapter.BaseRecyclerAdapter;
import app.adapter.RecyclerViewHolder;
import app.base.BaseTitleActivity;

import com.chaojiguanjia666.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 系统消息界面
 */
public class ActSystemMsg extends BaseTitleActivity {
    /**
     * Double-brace initialization: each add creates an anonymous SystemMsgItem subclass whose
     * initializer sets its fields; icon is never set here.
     */
    List<SystemMsgItem> messages = new ArrayList<SystemMsgItem>() {{
        add(new SystemMsgItem() {{
            title = "标题1";
            content = "消息内容1";
            author = "发布者1";
            timestamp = System.currentTimeMillis();
        }});
        add(new SystemMsgItem() {{
            title = "标题2";
            content = "消息内容2";
            author = "发布者2";
            timestamp = System.currentTimeMillis();
        }});
        add(new SystemMsgItem() {{
            title = "标题3";
            content = "消息内容3";
            author = "发布者3";
            timestamp = System.currentTimeMillis();
        }});
    }};

    @Override
    protected int getLayoutResId() {
        return R.layout.act_m_system_msg;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setTitle("系统消息");

        RecyclerView list = (RecyclerView) findViewById(R.id.system_msg_list);
        // Each row inflates item_system_msg and reads from messages.
        BaseRecyclerAdapter<SystemMsgItem> adapter = new BaseRecyclerAdapter<SystemMsgItem>(R.layout.item_system_msg, messages) {
            @Override
            protected void bindItem(RecyclerViewHolder holder, SystemMsgItem item) {
                SystemMsgItem msg = item;
                // Null entries leave the row's views as they were.
                if (msg == null) return;

                holder.setText(R.id.item_system_msg_title, msg.title);
                holder.setText(R.id.item_system_msg_content, msg.content);
                // R.mipmap.dft_item is passed as the fallback image for when icon gives none.
                holder.setImage(R.id.item_system_msg_icon, msg.icon, R.mipmap.dft_item);
                holder.setText(R.id.item_system_msg_author, msg.author);
                holder.setText(R.id.item_system_msg_date, msg.getDate());
            }

            @Override
            public void onClick(View v, int position) {
                SystemMsgItem msg = getItem(position);
                if (msg == null) return;
            }
        };
        list.setAdapter(adapter);
    }

    static class SystemMsgItem {
        public String title;
        public String content;
        public String icon;
        public String author;
        // cached formatted date
        public String dateText;
        public long timestamp;

        /**
         * Formats on the first call and caches the text in dateText, so a later change to
         * timestamp is not reflected. It uses the device's default locale and time zone, so the
         * same timestamp can show a different day on different devices.
         */
        public String getDate() {
            if (dateText == null) {
                dateText = new SimpleDateFormat("yyyy/MM/dd").format(timestamp);
            }
            return dateText;
        }
    }
}
