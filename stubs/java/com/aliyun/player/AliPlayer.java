// Stand-in for the Aliyun player SDK's AliPlayer (native player, not available here): a plain stand-in, the sources it plays.
package com.aliyun.player;

import com.aliyun.player.source.UrlSource;
import com.aliyun.player.source.VidAuth;
import com.aliyun.player.source.VidSts;

public interface AliPlayer extends IPlayer {

    void setDataSource(VidAuth vidAuth);

    void setDataSource(VidSts vidSts);

    void setDataSource(UrlSource urlSource);
}
