package jp.co.lantera.Notification

import java.util.Comparator

class NotificationInfomationComparator: Comparator<NotificationInfomation>{
    /**
     * Compares o2 to o1, so sorting with this puts the newest date first.
     */
    override fun compare(o1: NotificationInfomation, o2: NotificationInfomation) = o2.date.compareTo(o1.date)
}
