package hl.productor.aveditor.oldtimeline;

import android.content.res.AssetFileDescriptor;
import android.os.ParcelFileDescriptor;
import android.text.TextUtils;

import hl.productor.aveditor.utils.ContentOpenerUtils;
import hl.productor.aveditor.utils.MediaUtils;

import java.util.HashMap;
import java.util.Locale;
import java.util.Set;

/**
 * 获取content内容数据源帮助类
 */
public class ContentSourceHelper {
    private HashMap<String, AssetFileDescriptor> fdMap = new HashMap<>();
    private String dataSource = null;
    private long lastOpenTime = 0;

    /**
     * 设置数据源
     */
    public void setDataSource(String dataSource) {
        this.dataSource = dataSource;
    }

    /**
     * 获取数据源
     */
    public String getDataSource() {
        //释放无用的fd
        releaseUnUsedFd();

        if(!MediaUtils.isContentPath(dataSource))
            return dataSource;

        int fd = -1;
        AssetFileDescriptor afd = getAFd();
        if(afd != null){
            ParcelFileDescriptor pfd = afd.getParcelFileDescriptor();
            fd = pfd.getFd();
        }

        //fd的连接方式
        String fdWrapper = String.format(Locale.US, "fdwrapper://%d", fd);
        String ext = MediaUtils.getExtensionWithdot(dataSource);
        if(!TextUtils.isEmpty(ext))
            fdWrapper = fdWrapper + ext;
        return fdWrapper;
    }

    @Override
    protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    //获取文件描述符
    private AssetFileDescriptor getAFd()
    {
        //fd是否已经打开
        AssetFileDescriptor afd = null;
        // A cached null entry means an earlier open failed. It is returned again without retrying
        // until the reopen interval from ContentOpenerUtils has passed since the last open, so
        // repeated failures do not reopen on every call.
        if(fdMap.containsKey(dataSource)){
            afd = fdMap.get(dataSource);
            //afd存在或者与上一次打开时间小于配置重新打开时间
            if(afd != null || Math.abs(System.currentTimeMillis() - lastOpenTime) < ContentOpenerUtils.getReOpenTimeDurationMs()){
                return afd;
            }
        }
        //原来没有或者错误，就重新打开
        afd = ContentOpenerUtils.openContentUri(dataSource, "r");
        //记录打开时间
        lastOpenTime = System.currentTimeMillis();
        //记录打开
        fdMap.put(dataSource, afd);
        return afd;
    }

    //释放不是当前dataSource的文件描述符
    public void releaseUnUsedFd()
    {
        //如果为空,不处理
        if(fdMap.isEmpty())
            return;

        //如果只持有当前dataSource的文件描述符，不处理
        if(!TextUtils.isEmpty(dataSource) && fdMap.size() == 1 && fdMap.containsKey(dataSource)){
            return;
        }

        HashMap<String, AssetFileDescriptor> newfd_map = new HashMap<>();

        Set<String> keys = fdMap.keySet();
        for(String key : keys){
            AssetFileDescriptor afd = fdMap.get(key);
            // With no current data source every entry is closed; otherwise only the entry whose
            // key equals it survives into the new map.
            if(TextUtils.isEmpty(dataSource) || !key.equals(dataSource)){
                ContentOpenerUtils.closeFileDescriptor(key, "r", afd);
            }else{
                newfd_map.put(key, afd);
            }
        }

        fdMap.clear();
        fdMap = newfd_map;
    }

    //释放所有fd
    public void release()
    {
        Set<String> keys = fdMap.keySet();
        for(String key : keys){
            AssetFileDescriptor afd = fdMap.get(key);
            ContentOpenerUtils.closeFileDescriptor(key, "r", afd);
        }
        fdMap.clear();
    }

}
