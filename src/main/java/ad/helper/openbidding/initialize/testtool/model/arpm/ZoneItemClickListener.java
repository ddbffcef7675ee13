/*
 * Receives the tapped zone and its position within its ad-type group.
 */
package ad.helper.openbidding.initialize.testtool.model.arpm;

public interface ZoneItemClickListener {
    public void onItemClick(ArpmZoneItemData data , int position);
}
