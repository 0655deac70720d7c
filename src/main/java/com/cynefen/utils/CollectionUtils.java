/*
 * Null-tolerant collection helpers: emptiness and size checks that treat null as empty, a list of
 * elements met again after loading a hash set, and a content comparison that ignores order but
 * respects how often each element occurs.
 */
package com.cynefen.utils;

import java.util.ArrayList;
import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashSet;
import java.util.List;

public class CollectionUtils {

    public static boolean isEmpty(Collection<?> coll) {
        return coll == null || coll.isEmpty();
    }

    public static int size(Collection<?> coll) {
        return coll != null ? coll.size() : 0;
    }

    public static <T> List<T> intersect(List<T> listA, List<T> listB) {
        HashSet<T> existsSet = new HashSet<>();
        List<T> repeats = new ArrayList<>();
        if (listA == null) {
            listA = new ArrayList<>();
        }
        if (listB == null) {
            listB = new ArrayList<>();
        }
        existsSet.addAll(listA);
        for (T data : listB) {
            // Any element of listB already in the set counts, including repeats within listB:
            // A=[1,2], B=[2,3,3] gives [2,3].
            if (existsSet.add(data) == false) {
                repeats.add(data);
            }
        }
        return repeats;
    }

    /**
     * 判断两个Collection里的成员是否一样
     */
    public static <T> boolean isSameContent(Collection<T> s, Collection<T> s2) {
        //如果传入其中一个null
        if (s == null) {
            return false;
        }

        if (s2 == null) {
            return false;
        }

        //如果传入的2个都没有成员
        if (s.isEmpty() && s2.isEmpty()) {
            return true;
        }

        //如果传入的2个元素个数不一致
        if (s.size() != s2.size()) {
            return false;
        }

        // Sorting copies leaves the inputs unchanged; the comparator calls hashCode on each
        // element, so elements must be non-null.
        List<T> ss = new ArrayList<T>(s);
        List<T> ss2 = new ArrayList<T>(s2);

        //排序
        Comparator<T> comparator = new Comparator<T>() {
            public int compare(T a, T b) {
                //根据hashcode来排序
                return Integer.compare(a.hashCode(), b.hashCode());
            }
        };
        Collections.sort(ss, comparator);
        Collections.sort(ss2, comparator);

        //比较结果
        if (ss.equals(ss2)) {
            return true;
        }
        // Equal-hash elements can sort into different orders, so each item is removed from the
        // second copy; with equal sizes, all removals succeeding means equal counts.
        for (T item : ss) {
            if (!ss2.remove(item)) {
                return false;
            }
        }
        return true;
    }

}
