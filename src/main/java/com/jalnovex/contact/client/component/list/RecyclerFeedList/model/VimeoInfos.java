/*
 * Wraps a list of VimeoInfo in a ResMessage; the list is null until setInfos stores the given
 * reference.
 */
package com.jalnovex.contact.client.component.list.RecyclerFeedList.model;

import com.jalnovex.contact.client.component.list.common.model.ResMessage;

import java.util.List;

public class VimeoInfos extends ResMessage {
    private List<VimeoInfo> infos;

    public List<VimeoInfo> getInfos() {
        return infos;
    }

    public void setInfos(List<VimeoInfo> val) {
        this.infos = val;
    }
}
