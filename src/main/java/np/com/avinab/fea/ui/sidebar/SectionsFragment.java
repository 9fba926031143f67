/*
 * Shows the project's sections in a list and lets the user add, edit and delete them. Every list
 * refresh goes through reloadSections, which builds a new SectionAdapter over the sections list
 * from AppHelper.getSettings().getAnnotations(). The adapter reports row actions back through the
 * SectionListener methods. Deleting a section first resets the section id of the frame and truss
 * elements that use it, then removes the section and saves the project. Adding and editing open a
 * SectionDialog whose callback reloads the list.
 */
package np.com.avinab.fea.ui.sidebar;

import kotlin.jvm.internal.Lambda;
import kotlin.jvm.functions.Function1;
import kotlin.Unit;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ListView;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.FragmentActivity;

import app.colors.AppHelper;
import np.com.softwel.swtruss2d.R;
import app.beam.load.SectionElement;
import app.beam.load.ProjectStorage;
import app.model.material.Material;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Objects;

import np.com.avinab.fea.ui.adapter.SectionAdapter;
import np.com.avinab.fea.ui.dialog.SectionDialog;

import org.jetbrains.annotations.NotNull;
import org.jetbrains.annotations.Nullable;

/**
 * Acts as the list's listener, so the adapter's primary and secondary row actions arrive here.
 */
public final class SectionsFragment extends BaseFragment implements SectionAdapter.SectionListener {
    /**
     * Maps view ids to views found under this fragment's root view. It is created on the first
     * lookup and emptied in onDestroyView, so views from a destroyed layout are not reused.
     */
    private HashMap viewCache;
    /**
     * Replaced with a new adapter on every reload rather than being updated in place.
     */
    public SectionAdapter sectionAdapter;

    /**
     * Asks for confirmation before deleting; "No" only dismisses the dialog. requireNonNull throws
     * if the fragment is no longer attached to a context.
     */
    @Override
    public void onSectionPrimaryAction(@NotNull final Material section) {
        Context context = Objects.requireNonNull(this.getContext());
        AlertDialog.Builder builder = new AlertDialog.Builder(context);
        builder.setIcon(R.drawable.ic_delete);
        builder.setTitle(this.getString(R.string.delete_section_title));
        builder.setMessage(this.getString(R.string.delete_section_message, new Object[]{section.getName()}));
        builder.setPositiveButton("Yes", new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                // The copy constructor gives a separate list, so adding the truss elements below
                // leaves the settings' frame list unchanged; the element objects themselves are
                // shared, so the changes below reach the project.
                ArrayList members = new ArrayList(AppHelper.getSettings().getFrameElements());
                members.addAll(AppHelper.getSettings().getTrussElements());
                ArrayList matching = new ArrayList();
                Iterator iterator = members.iterator();

                // Collects every frame or truss element whose section id equals the section's
                // uuid, e.g. two frame members and one truss member that use it.
                while (iterator.hasNext()) {
                    Object member = iterator.next();
                    if (Objects.equals(((SectionElement) member).getSectionId(), section.getUuid())) {
                        matching.add(member);
                    }
                }

                // Each matched element gets section id "0", so no element still points at the
                // section once it is gone.
                iterator = matching.iterator();

                while (iterator.hasNext()) {
                    ((SectionElement) iterator.next()).setSectionId("0");
                }

                // Removal, save and reload run in this order so that the stored project and the
                // refreshed list both leave out the deleted section.
                AppHelper.getSettings().getAnnotations().remove(section);
                ProjectStorage.INSTANCE.saveProject();
                SectionsFragment.this.reloadSections();
            }
        });
        builder.setNegativeButton("No", null);
        builder.show();
    }

    @Override
    public void onSectionSecondaryAction(@NotNull Material section) {

        // Kotlin-style one-argument function (arity 1 passed to Lambda) that the dialog calls with
        // the resulting section; only the list reload uses it, and the argument is ignored.
        final class PickSectionCallback extends Lambda<Unit> implements Function1<Material, Unit> {
            PickSectionCallback() {
                super(1);
            }

            @Override
            public Unit invoke(Material value) {
                this.onSectionSelected((Material) value);
                return Unit.INSTANCE;
            }

            public final void onSectionSelected(@NotNull Material it) {
                SectionsFragment.this.reloadSections();
            }
        }

        // createFor opens the dialog on the existing section; the dialog is shown with an empty
        // tag.
        DialogFragment dialog = SectionDialog.Factory.createFor(section, new PickSectionCallback());
        FragmentActivity activity = Objects.requireNonNull(this.getActivity());
        dialog.show(activity.getSupportFragmentManager(), "");
    }

    /**
     * Builds a fresh adapter over the current sections list and attaches it. This needs the view
     * to exist, because getCachedView returns null before onCreateView's layout is attached.
     */
    public final void reloadSections() {
        Context context = Objects.requireNonNull(this.getContext());
        ArrayList<Material> sections = AppHelper.getSettings().getAnnotations();
        this.sectionAdapter = new SectionAdapter(context, sections, this);
        ListView sectionList = (ListView) this.getCachedView(R.id.lstSections);
        SectionAdapter adapter = this.sectionAdapter;

        sectionList.setAdapter(adapter);
    }

    @Override
    @Nullable
    public View onCreateView(@NotNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_section_list, container, false);
    }

    @Override
    public void onViewCreated(@NotNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ((ImageButton) this.getCachedView(R.id.btnClose)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {
                SectionsFragment.this.closeListener.dismissOverlays();
            }
        });
        ((ImageButton) this.getCachedView(R.id.btnAdd)).setOnClickListener(new View.OnClickListener() {
            @Override
            public final void onClick(View it) {

                final class AddSectionCallback extends Lambda<Unit> implements Function1<Material, Unit> {
                    AddSectionCallback() {
                        super(1);
                    }

                    @Override
                    public Unit invoke(Material value) {
                        this.onSectionSelected((Material) value);
                        return Unit.INSTANCE;
                    }

                    public final void onSectionSelected(@NotNull Material it) {
                        SectionsFragment.this.reloadSections();
                    }
                }

                DialogFragment dialog = SectionDialog.Factory.create(new AddSectionCallback());
                FragmentActivity activity = Objects.requireNonNull(SectionsFragment.this.getActivity());
                dialog.show(activity.getSupportFragmentManager(), "");
            }
        });
        // The first fill of the list runs only after the super call and the button listeners, once
        // the inflated view is available.
        this.reloadSections();
    }

    public void clearViewCache() {
        if (this.viewCache != null) {
            this.viewCache.clear();
        }

    }

    /**
     * Lazily creates the cache, then looks up the id, falling back to findViewById on the root.
     * The result is stored only when a root view exists. Without a root, null is returned and
     * nothing is cached.
     */
    public View getCachedView(int viewId) {
        if (this.viewCache == null) {
           viewCache = new HashMap();
        }

        View view = (View) this.viewCache.get(viewId);
        if (view == null) {
            View root = this.getView();
            if (root == null) {
                return null;
            }
            view = root.findViewById(viewId);
           viewCache.put(viewId, view);
        }

        return view;
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        this.clearViewCache();
    }
}
