/*
 * Holds the options for building a field tree from a main entity type: the selected entity keys, a
 * matched property or class type, forbidden field types, and flags for physical, dynamic-text and
 * primary-key fields. Of the three constructors, only the one-argument form pre-forbids attachment
 * properties among reference property field types. isFormDisVisitField decides whether a field is
 * hidden. It lazily loads the form's hidden-field names from ProductSettingService once per
 * instance and combines them with the single-organization hiding check.
 */
package kd.pmgt.pmbs.formplugin.event.botp;

import java.util.HashSet;
import java.util.List;
import java.util.Set;

import kd.bos.dataentity.metadata.IDataEntityProperty;
import kd.bos.entity.MainEntityType;
import kd.bos.entity.SingleOrgContextHelper;
import kd.bos.entity.property.AttachmentProp;
import kd.bos.product.ProductSettingService;
import kd.bos.service.ServiceFactory;

public class BillTreeBuildParameter {
        private MainEntityType mainType = null;
        /**
         * The constructors copy the given set into this one, and the getter returns this live set,
         * so callers can change it.
         */
        private HashSet<String> selectedEntity = new HashSet<String>();
        private IDataEntityProperty matchedProperty = null;
        private Class<?> matchedClassType = null;
        private Set<Class<?>> forbidFieldTypes = new HashSet<>();
        private Set<Class<?>> forbidRefPropFieldTypes = new HashSet<>();
        private boolean onlyPhysicsField = true;
        private boolean dynamicText = false;
        private boolean includePKField = false;
        /**
         * Null until the first isFormDisVisitField call made in compatible product mode, then
         * cached. A later setMainType does not reload it.
         */
        private Set<String> disVisitFields = null;
        private boolean compatibleProductMode = true;

        public BillTreeBuildParameter(MainEntityType mainType) {
            this.mainType = mainType;
            // Only this constructor adds AttachmentProp. The other constructors leave the set
            // empty.
            this.forbidRefPropFieldTypes.add(AttachmentProp.class);
        }

        /**
         * This variant records a matched property. The next one records a matched class type
         * instead.
         */
        public BillTreeBuildParameter(MainEntityType mainType, HashSet<String> selectedEntity, IDataEntityProperty matchedProperty) {
            this.mainType = mainType;
            if (selectedEntity != null) {
                this.selectedEntity.addAll(selectedEntity);
            }
            this.matchedProperty = matchedProperty;
        }

        public BillTreeBuildParameter(MainEntityType mainType, HashSet<String> selectedEntity, Class<?> matchedClassType) {
            this.mainType = mainType;
            if (selectedEntity != null) {
                this.selectedEntity.addAll(selectedEntity);
            }
            this.matchedClassType = matchedClassType;

        }

        public MainEntityType getMainType() {
            return mainType;
        }

        public void setMainType(MainEntityType mainType) {
            this.mainType = mainType;
        }

        public HashSet<String> getSelectedEntity() {
            return selectedEntity;
        }

        public IDataEntityProperty getMatchedProperty() {
            return matchedProperty;
        }

        public void setMatchedProperty(IDataEntityProperty matchedProperty) {
            this.matchedProperty = matchedProperty;
        }

        public Class<?> getMatchedClassType() {
            return matchedClassType;
        }

        public void setMatchedClassType(Class<?> matchedClassType) {
            this.matchedClassType = matchedClassType;
        }

        public boolean isOnlyPhysicsField() {
            return onlyPhysicsField;
        }

        public void setOnlyPhysicsField(boolean onlyPhysicsField) {
            this.onlyPhysicsField = onlyPhysicsField;
        }

        public boolean isDynamicText() {
            return dynamicText;
        }

        public void setDynamicText(boolean dynamicText) {
            this.dynamicText = dynamicText;
        }

        public boolean isIncludePKField() {
            return includePKField;
        }

        public void setIncludePKField(boolean includePKField) {
            this.includePKField = includePKField;
        }

        public boolean isCompatibleProductMode() {
            return compatibleProductMode;
        }

        public void setCompatibleProductMode(boolean compatibleProductMode) {
            this.compatibleProductMode = compatibleProductMode;
        }

        public boolean isFormDisVisitField(IDataEntityProperty prop) {
            // With compatibility mode off, no field counts as hidden, no service is called, and
            // the cache stays null.
            if (!compatibleProductMode) return false;

            // Without a main type, or when the service returns null, the cache becomes an empty
            // set, so only the single-organization check can hide a field.
            if (disVisitFields == null) {
                if (mainType == null) {
                    disVisitFields = new HashSet<>(0);
                } else {
                    ProductSettingService pService = (ProductSettingService) ServiceFactory.getService(ProductSettingService.class);
                    List<String> list = pService.getFormDisVisitField(mainType.getName());
                    if (list == null) {
                        disVisitFields = new HashSet<>(0);
                    } else {
                        disVisitFields = new HashSet<>(list);
                    }
                }
            }

            // A field is hidden when its name is in the product's hidden list or when
            // SingleOrgContextHelper reports that it needs hiding.
            return disVisitFields.contains(prop.getName()) ||
                    SingleOrgContextHelper.isFieldNeedHide(prop);
        }

        /**
         * Replaces the set reference rather than copying it, so the caller's set is shared.
         */
        public void setForbidClassType(Set<Class<?>> forbidFieldTypes) {
            this.forbidFieldTypes = forbidFieldTypes;
        }

        public Set<Class<?>> getForbidClassTypes() {
            return this.forbidFieldTypes;
        }

        public Set<Class<?>> getForbidRefPropFieldTypes() {
            return forbidRefPropFieldTypes;
        }

        /**
         * Replaces the whole set, including the AttachmentProp entry that the one-argument
         * constructor added.
         */
        public void setForbidRefPropFieldTypes(Set<Class<?>> forbidRefPropFieldTypes) {
            this.forbidRefPropFieldTypes = forbidRefPropFieldTypes;
        }


    }
