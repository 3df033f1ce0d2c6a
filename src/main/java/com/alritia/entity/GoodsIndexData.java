/*
 * Holds the shop index response: a list of banners, each a picture and a target id.
 */
package com.alritia.entity;

import java.util.List;

/**
 * Shop index: the banner list.
 */
public class GoodsIndexData {

    /**
     * Null when the field is absent.
     */
    private List<BannerListBean> bannerList;

    public List<BannerListBean> getBannerList() {
        return bannerList;
    }

    public void setBannerList(List<BannerListBean> bannerList) {
        this.bannerList = bannerList;
    }

    /**
     * One banner: the picture to show and the id it points to.
     */
    public static class BannerListBean {

        private String pic;
        /**
         * Id of the banner's target, used as is.
         */
        private int targetId;

        public String getPic() {
            return pic;
        }

        public void setPic(String pic) {
            this.pic = pic;
        }

        public int getTargetId() {
            return targetId;
        }

        public void setTargetId(int targetId) {
            this.targetId = targetId;
        }
    }
}
