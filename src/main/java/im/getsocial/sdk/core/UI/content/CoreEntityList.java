/*
 * Shows the loading indicator, sends a GetCoreEntityList operation for the set guid and list type,
 * and lists the display names that come back. Tapping a row marks it selected, closes this screen
 * through the controller, and passes the entity at that position to the listener; closing without
 * a pick reaches onDestroy unmarked and reports onCancel. guid and list type must be set before
 * the load runs, since the operation takes them when it is built.
 */
package im.getsocial.sdk.core.UI.content;

import android.content.Context;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import im.getsocial.sdk.core.GetSocial;
import im.getsocial.sdk.core.UI.ContentView;
import im.getsocial.sdk.core.observers.OperationObserver;
import im.getsocial.sdk.core.operation.OperationBase;
import im.getsocial.sdk.core.operation.OperationHandler;
import im.getsocial.sdk.core.operations.GetCoreEntityList;
import im.getsocial.sdk.core.resources.entities.CoreEntity;
import im.getsocial.sdk.core.resources.entities.User;
import im.getsocial.sdk.core.util.SimpleStringAdapter;

import java.util.List;

/**
 * Picks one entity of a guid's list (such as the users it follows). A pick closes the list and
 * reports the entity; leaving it otherwise reports onCancel.
 */
public class CoreEntityList extends ContentView {

    public interface OnCoreEntitySelectedListener {
        void onCoreEntitySelected(CoreEntity entity);

        void onCancel();
    }

    private final ListView listView;
    private String guid;
    private GetCoreEntityList.EntityListType listType;
    private OnCoreEntitySelectedListener onCoreEntitySelectedListener;
    private List<CoreEntity> entities;
    private boolean selected;

    public CoreEntityList(Context context) {
        super(context);
        listView = new ListView(context);
        listView.setLayoutParams(new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, 0, 1));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Set before back, because back destroys this screen and onDestroy would otherwise
                // report a cancel as well.
                selected = true;
                GetSocial.getController().back();
                // Positions match the entity list directly, as this list view has no header rows.
                onCoreEntitySelectedListener.onCoreEntitySelected(entities.get(position));
            }
        });
        addStaticView(listView);
    }

    public void setGuid(String guid) {
        this.guid = guid;
    }

    /**
     * With load false, the list loads when it is first shown.
     */
    public void setListType(GetCoreEntityList.EntityListType listType, boolean load) {
        this.listType = listType;
        if (load) {
            load();
        }
    }

    public void setOnCoreEntitySelectedListener(OnCoreEntitySelectedListener onCoreEntitySelectedListener) {
        this.onCoreEntitySelectedListener = onCoreEntitySelectedListener;
    }

    @Override
    public void onResume() {
        // Loads whenever no list has arrived, which covers a first show after setListType with
        // load false and any later show after a failed load, since failure leaves entities null.
        if (entities == null) {
            load();
        }
    }

    @Override
    public void onDestroy() {
        if (!selected && onCoreEntitySelectedListener != null) {
            onCoreEntitySelectedListener.onCancel();
        }
    }

    private void load() {
        setLoading(true);
        GetCoreEntityList operation = new GetCoreEntityList();
        operation.guid = guid;
        operation.listType = listType;
        operation.setObserver(new OperationObserver(true) {
            @Override
            protected void onSuccess(OperationBase operation) {
                entities = ((GetCoreEntityList) operation).entities;
                String[] names = new String[entities.size()];
                for (int i = 0; i < names.length; i++) {
                    // Every entity is cast to User, so the list type must yield users only.
                    names[i] = ((User) entities.get(i)).getDisplayName();
                }
                listView.setAdapter(new SimpleStringAdapter(getContext(), names));
                setLoading(false);
            }

            @Override
            protected void onFailure(OperationBase operation) {
                // A failure only hides the indicator; the list keeps whatever it showed before.
                setLoading(false);
            }
        });
        OperationHandler.getInstance().sendOperation(operation);
    }
}
