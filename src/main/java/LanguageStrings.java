/*
 * Holds the label table used by position and can overwrite its entries with lines read from a
 * resource. Reading goes through ResourceLoader.open, then ByteReader, then LineReader. On success
 * the resource name is stored in AppSettings.language and saved, with the store opened before the
 * save and closed after it.
 */
import java.io.InputStream;

public final class LanguageStrings {

    /**
     * Code looks labels up by index, so order matters; each numbered marker gives the index of the
     * first entry on its row. Loading replaces entries in place, starting at index 0.
     */
    public static String [] labels = {
        /* 0 */ "默认", "确定", "选择", "取消", "返回",
        /* 5 */ "选项", "快速开始", "播放控制", "播放模式", "音乐服务",
        /* 10 */ "特殊功能", "选项", "语言", "皮肤", "退出",
        /* 15 */ "更新媒体库", "自定义更新", "正在播放", "歌曲列表", "歌词秀",
        /* 20 */ "均衡器", "播放", "暂停", "停止", "下一首",
        /* 25 */ "上一首", "快进", "快退", "音量加", "音量减",
        /* 30 */ "列表循环", "单曲循环", "顺序播放", "随机播放", "设置彩铃",
        /* 35 */ "搜索歌曲", "搜索歌词", "断开连接", "热门榜单", "音乐社区",
        /* 40 */ "复读开始点", "复读结束点", "取消复读", "流逝时间", "剩余时间",
        /* 45 */ "锁闭键盘", "背灯长亮", "睡眠模式", "竖屏", "横屏",
        /* 50 */ "推荐好友", "常规", "字体", "定时播放", "快捷键",
        /* 55 */ "专辑封面", "关于", "正在播放", "收藏夹", "歌曲库",
        /* 60 */ "最近播放", "文件系统", "天天推荐", "新建列表", "文件夹",
        /* 65 */ "唱片", "歌手", "风格", "管理", "重命名",
        /* 70 */ "排序", "标示", "查找...", "打开", "添加",
        /* 75 */ "收藏...", "属性...", "删除", "删除歌词", "上移",
        /* 80 */ "下移", "歌曲名", "歌手名", "文件名", "标示当前",
        /* 85 */ "标示全部", "反向标示", "取消标示", "歌词设置", "自动下载",
        /* 90 */ "歌词调整", "歌词前移0.5s", "歌词后移0.5s", "取消歌词调整", "均衡器编辑",
        /* 95 */ "编辑", "重置", "读取", "保存", "更新", "输入时间", "显示模式",
        /* 102 */ "左对齐", "居中对齐", "右对齐", "自定义", "退出天天动听？",
        /* 107 */ "扫描歌曲", "已扫描文件：", "已扫描目录：", "扫描完毕", "未知",
        /* 112 */ "信息", "注意", "问题", "已添加", "未添加",
        /* 117 */ "文件已存在", "时间", "小时", "分", "秒",
        /* 122 */ "小", "中", "大", "加粗", "启用",
        /* 127 */ "禁用", "快进/快退时间间隔", "睡眠模式", "停止播放", "退出程序",
        /* 132 */ "系统目录", "用户目录", "重启生效", "退出确认", "自动选择最佳歌词",
        /* 137 */ "背景灯长亮","设置对象", "菜单",  "延时时间", "如果可用",
        /* 142 */ "响亮","立体声扩展", "低音增强", "自动播放", "大小", 
        /* 147 */ "音量", "长按", "未设置", "键盘已锁闭", "解锁",
        /* 152 */ "完成", "卡拉OK", "缓慢滚动", "向前搜索", "向后搜索",
        /* 157 */ "网络连接模式", "CMWAP", "CMNET", "制作", "正在搜索歌词",
        /* 162 */ "未查找到对应歌词", "选择列表", "标题", "下一首", "淡入淡出",
        /* 167 */ "扫描选项", "皮肤信息", "视觉效果", "专辑封面", "浏览",
        /* 172 */ "清空", "界面动态效果", "声音淡出", "自动保存", "读取内嵌封面图片",
        /* 177 */ "显示封面背景", "普通", "居中", "平铺", "拉伸",
        /* 182 */ "欢迎使用", "立即开始扫描媒体文件", "兼容模式", "读取", "有可能导致失去响应",
        /* 187 */ "包含的媒体类型", "按键设定冲突", "是否覆盖设置？", "正在创建...", "正在删除...",           
        /* 192 */ "正在写入...", "定时播放", "定时关闭", "删除文件失败",
        /* 196 */ "文件只读或者目录不为空", "比特率", "采样率", "声道模式", "删除文件将不可恢复",
        /* 201 */ "是否确定删除文件？", "无法访问文件", "所有曲目", "更新完成!", "写入出错!", "条目",
        /* 207 */ "版本", "背灯亮度", "仅在无法扫描或播放时选取", "返回上级目录", "随机", "正在施工"
    };

    /**
     * Load the labels from a file
     * @param filename
     * @return true if successful
     */
    public static boolean loadLabels(String filename) {
        if (filename == null) return false;
        LineReader r = null;
        InputStream is = null;
        try {
            is = ResourceLoader.open(filename);
            r = new LineReader(new ByteReader(is));
            String line = null;
            int line_count = 0;
            // Blank or whitespace-only lines use no index, so the nth non-blank line fills
            // labels[n-1]; for example, lines "A", "", "B" set labels[0]="A" and labels[1]="B".
            // Kept lines are stored untrimmed. Reading stops at labels.length, so extra lines are
            // ignored, and a shorter file leaves the later defaults in place.
            while (line_count < labels.length && (line = r.readLine()) != null) {
                if (line.trim().length() != 0) labels[line_count++] = line;
            }
            is.close();
            AppSettings.language = filename;
            // Any error while saving the language is swallowed, so the method still returns true
            // once the labels are read.
            try {
                AppSettings.openStore();
                AppSettings.saveLanguage();
                AppSettings.closeStore();
            } catch (Exception e) { }
            return true;
        }catch (Exception e) {
            // An exception while opening or reading returns false, but entries replaced before the
            // failure keep their new text. Either reader may still be null here, and the inner
            // catches absorb that.
            try { r.close(); } catch (Exception e1) { }
            try { is.close(); } catch (Exception e1) { }
        }
        return false;
    }
}
