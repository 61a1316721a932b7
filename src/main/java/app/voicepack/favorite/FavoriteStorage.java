/*
 * Keeps three lists in SharedPreferences: favorite anchors, favorite detail items and agreed
 * orders, each stored as a string set of JSON under its own file and key. saveFavorite and
 * removeFavorite branch on the key ("fas", "fds", and anything else as ApplyOrderItem), and
 * loadFavorites reads the set back and sorts it by serial. A string set has no order, so every
 * stored item carries a serial that records its position. Saving appends with serial size+1 and
 * removing renumbers the remaining items from 1, so loading returns items in the order they were
 * added.
 */
package app.voicepack.favorite;

import android.content.Context;
import android.content.SharedPreferences;

import com.mivivel.MainApplication;
import com.mivivel.base.BaseItem;
import com.mivivel.business.dub.customized.wantcustomized.ApplyOrderItem;
import com.mivivel.business.ixrilio.anchor.VoicePackAnchorItem;
import com.mivivel.business.ixrilio.detail.VoicePackDetailItem;

import app.json.parser.JsonUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class FavoriteStorage {

    /**
     * Anchor favorites live in the preferences file favoriteAnchor under key fas;
     * getFavoriteAnchors and removeAnchorFavorite use the same pair.
     */
    public static void addAnchorFavorite(VoicePackAnchorItem item) {
        saveFavorite(item,"favoriteAnchor","fas");
    }

    public static void addDetailFavorite(VoicePackDetailItem item) {
        saveFavorite(item,"favoriteIxriLio","fds");
    }

    /**
     * The key selects the concrete type, so item must match it; a VoicePackAnchorItem passed with
     * "fds", for example, fails at the cast.
     */
    public static void saveFavorite(BaseItem item, String path, String key) {
        SharedPreferences sh = MainApplication.getInstance().getSharedPreferences(path,Context.MODE_PRIVATE);
        Set<String> oldItemJsonSet = sh.getStringSet(key,null);
        if(oldItemJsonSet==null){
            oldItemJsonSet = new HashSet<>();
        }
        // A copy: the set getStringSet returns belongs to the preferences and must not be changed.
        Set<String> newItemJsonSet = new HashSet<>(oldItemJsonSet);
        // The serial is one more than the stored count: with 2 items saved, the new one gets
        // serial 3, which sorts it last on load.
        String itemJson = null;
        if(key.equals("fas")){
            // For anchors, the caller's own object gets the new serial before it becomes JSON,
            // while the other two branches copy the item first and leave the argument unchanged.
            VoicePackAnchorItem parsedItem = (VoicePackAnchorItem)item;
            parsedItem.serial = oldItemJsonSet.size()+1;
            itemJson = JsonUtils.toJson(parsedItem);
        }else if(key.equals("fds")){
            VoicePackDetailItem parsedItem = (VoicePackDetailItem)item;
            VoicePackDetailItem storeItem = new VoicePackDetailItem(parsedItem.serial,parsedItem.id,parsedItem.title,parsedItem.url,parsedItem.isFavorite,parsedItem.playTime);
            storeItem.serial = oldItemJsonSet.size()+1;
            itemJson = JsonUtils.toJson(storeItem);
        }else{
            ApplyOrderItem parsedItem = (ApplyOrderItem)item;
            ApplyOrderItem storeItem = new ApplyOrderItem(parsedItem.id,parsedItem.userId,parsedItem.orderVpName,parsedItem.voiceItems);
            storeItem.serial = oldItemJsonSet.size()+1;
            itemJson = JsonUtils.toJson(storeItem);
        }
        System.out.println(itemJson);
        newItemJsonSet.add(itemJson);
        SharedPreferences.Editor editor = sh.edit();
        // 先写入 null，再写入集合，保证集合的改动被保存
        editor.putStringSet(key, null);
        editor.apply();
        editor.putStringSet(key,newItemJsonSet);
        editor.apply();
    }

    public static void saveAgreedOrder(ApplyOrderItem item){
        saveFavorite(item,"agreeOrder","aosk");
    }

    /**
     * Returns null, not an empty list, when nothing was ever saved under this key.
     */
    public static ArrayList<VoicePackAnchorItem> getFavoriteAnchors() {
        return (ArrayList<VoicePackAnchorItem>)loadFavorites("favoriteAnchor","fas");
    }

    public static ArrayList<VoicePackDetailItem> getFavoriteDetails() {
        return (ArrayList<VoicePackDetailItem>)loadFavorites("favoriteIxriLio","fds");
    }

    /**
     * Each branch reads the set, parses every JSON string into its type and sorts ascending by
     * serial; the three branches differ only in the item class. Returns null when the key was
     * never written, and an empty list once every entry has been removed, because removal then
     * writes an empty set.
     */
    public static ArrayList<? extends BaseItem> loadFavorites(String path, String key) {
        List<String> itemJsonStrings;
        if(key.equals("fas")){
            List<VoicePackAnchorItem> itemList = new ArrayList<>();
            SharedPreferences sh = MainApplication.getInstance().getSharedPreferences(path,Context.MODE_PRIVATE);
            Set<String> jsonStringSet = sh.getStringSet(key,null);
            if(jsonStringSet==null){
                return null;
            }
            // The set iterates in no defined order, which is why the sort below is needed.
            itemJsonStrings = new ArrayList<>(jsonStringSet);
            for(String itemJsonString:itemJsonStrings){
                VoicePackAnchorItem item = (VoicePackAnchorItem) JsonUtils.fromJson(itemJsonString,VoicePackAnchorItem.class);
                itemList.add(item);
            }
            // Items with equal serials compare as 0 and Collections.sort is stable, so they keep
            // the set's arbitrary order.
            Collections.sort(itemList,new Comparator<VoicePackAnchorItem>(){
                @Override
                public int compare(VoicePackAnchorItem o1, VoicePackAnchorItem o2) {
                    if(o1.serial<o2.serial){
                        return -1;
                    }else if(o1.serial==o2.serial){
                        return 0;
                    }else{
                        return 1;
                    }
                }
            });
            return (ArrayList<VoicePackAnchorItem>)itemList;
        }else if(key.equals("fds")){
            List<VoicePackDetailItem> itemList = new ArrayList<>();
            SharedPreferences sh = MainApplication.getInstance().getSharedPreferences(path,Context.MODE_PRIVATE);
            Set<String> jsonStringSet = sh.getStringSet(key,null);
            if(jsonStringSet==null){
                return null;
            }
            itemJsonStrings = new ArrayList<>(jsonStringSet);
            for(String itemJsonString:itemJsonStrings){
                VoicePackDetailItem item = (VoicePackDetailItem) JsonUtils.fromJson(itemJsonString,VoicePackDetailItem.class);
                itemList.add(item);
            }
            Collections.sort(itemList,new Comparator<VoicePackDetailItem>(){
                @Override
                public int compare(VoicePackDetailItem o1, VoicePackDetailItem o2) {
                    if(o1.serial<o2.serial){
                        return -1;
                    }else if(o1.serial==o2.serial){
                        return 0;
                    }else{
                        return 1;
                    }
                }
            });
            return (ArrayList<VoicePackDetailItem>)itemList;
        }else{
            List<ApplyOrderItem> itemList = new ArrayList<>();
            SharedPreferences sh = MainApplication.getInstance().getSharedPreferences(path,Context.MODE_PRIVATE);
            Set<String> jsonStringSet = sh.getStringSet(key,null);
            if(jsonStringSet==null){
                return null;
            }
            itemJsonStrings = new ArrayList<>(jsonStringSet);
            for(String itemJsonString:itemJsonStrings){
                ApplyOrderItem item = (ApplyOrderItem) JsonUtils.fromJson(itemJsonString,ApplyOrderItem.class);
                itemList.add(item);
            }
            Collections.sort(itemList,new Comparator<ApplyOrderItem>(){
                @Override
                public int compare(ApplyOrderItem o1, ApplyOrderItem o2) {
                    if(o1.serial<o2.serial){
                        return -1;
                    }else if(o1.serial==o2.serial){
                        return 0;
                    }else{
                        return 1;
                    }
                }
            });
            return (ArrayList<ApplyOrderItem>)itemList;
        }
    }

    public static ArrayList<ApplyOrderItem> getAgreedOrders() {
        return (ArrayList<ApplyOrderItem>)loadFavorites("agreeOrder","aosk");
    }

    /**
     * Matches by id alone, so an order counts as agreed even if its other fields differ from the
     * stored copy; each call reloads and parses the whole stored set.
     */
    public static boolean isOrderAgreed(ApplyOrderItem item){
        ArrayList<ApplyOrderItem> agreedItems = getAgreedOrders();
        if(agreedItems!=null&&agreedItems.size()>0){
            for(int i=0;i<agreedItems.size();i++){
                if(agreedItems.get(i).id==item.id){
                    return true;
                }
            }
        }
        return false;
    }

    public static void removeAnchorFavorite(VoicePackAnchorItem item) {
        removeFavorite(item,"favoriteAnchor","fas");
    }

    public static void removeDetailFavorite(VoicePackDetailItem item) {
        removeFavorite(item,"favoriteIxriLio","fds");
    }

    /**
     * Rebuilds the set from the sorted stored list, leaving out every entry whose id equals the
     * item's id and giving the rest consecutive serials in their old order. Example: serials 1, 2,
     * 3 with the middle one removed become 1, 2, so the next save appends as 3.
     */
    public static void removeFavorite(BaseItem item, String path, String key) {
        SharedPreferences sh = MainApplication.getInstance().getSharedPreferences(path,Context.MODE_PRIVATE);
        Set<String> newItemJsonSet = new HashSet<>();
        ArrayList<? extends BaseItem> oldItemList = new ArrayList<>();
        if(key.equals("fas")){
            oldItemList = loadFavorites(path,key);
            VoicePackAnchorItem parsedItem = (VoicePackAnchorItem) item;
            // When nothing is stored there is nothing to remove, and the preferences stay
            // untouched.
            if(oldItemList==null){
                return;
            }
            for(final VoicePackAnchorItem oldItem:(ArrayList<VoicePackAnchorItem>)oldItemList){
                if(oldItem.id!=parsedItem.id){
                    // Each kept item's serial is set before it is added, and the new serial makes
                    // its JSON differ from the strings already in the set, so the set grows by one
                    // each time and its size stays a correct counter.
                    oldItem.serial = newItemJsonSet.size()+1;
                    System.out.println("serial: "+oldItem.serial+" title: "+oldItem.title);
                    newItemJsonSet.add(JsonUtils.toJson(oldItem));
                }
            }
        }else if(key.equals("fds")){
            oldItemList = loadFavorites(path,key);
            VoicePackDetailItem parsedItem = (VoicePackDetailItem) item;
            if(oldItemList==null){
                return;
            }
            for(final VoicePackDetailItem oldItem:(ArrayList<VoicePackDetailItem>)oldItemList){
                if(oldItem.id!=parsedItem.id){
                    oldItem.serial = newItemJsonSet.size()+1;
                    System.out.println("serial: "+oldItem.serial+" title: "+oldItem.title);
                    newItemJsonSet.add(JsonUtils.toJson(oldItem));
                }
            }
        }else{
            oldItemList = loadFavorites(path,key);
            ApplyOrderItem parsedItem = (ApplyOrderItem) item;
            if(oldItemList==null){
                return;
            }
            for(final ApplyOrderItem oldItem:(ArrayList<ApplyOrderItem>)oldItemList){
                if(oldItem.id!=parsedItem.id){
                    oldItem.serial = newItemJsonSet.size()+1;
                    System.out.println("serial: "+oldItem.serial+" title: "+oldItem.orderVpName);
                    newItemJsonSet.add(JsonUtils.toJson(oldItem));
                }
            }
        }

        // As in saveFavorite, the key is cleared before the new set is written; commit writes the
        // second change synchronously, whereas apply writes in the background.
        SharedPreferences.Editor editor = sh.edit();
        editor.putStringSet(key, null);
        editor.apply();
        editor.putStringSet(key,newItemJsonSet);
        editor.commit();
    }
}
